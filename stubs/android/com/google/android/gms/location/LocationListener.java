/*
 * Stand-in for Google Play services' fused location LocationListener
 * (com.google.android.gms:play-services-location). Play services is not on a Robolectric "phone"
 * and the library is not served here.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
