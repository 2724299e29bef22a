/*
 * Stand-in for Google Maps' UiSettings (com.google.android.gms:play-services-maps). The Maps
 * library needs Google Play services on a phone, which a Robolectric run does not have, and it is
 * not served here. The stand-in map draws no zoom buttons or compass, so these change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
