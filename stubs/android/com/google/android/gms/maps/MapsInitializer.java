/*
 * Stand-in for Google Maps' MapsInitializer (com.google.android.gms:play-services-maps). The Maps
 * library needs Google Play services on a phone, which a Robolectric run does not have, and it is
 * not served here. The real one loads the Maps code from Play services; the stand-in map is plain
 * Java and needs nothing loaded.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
