/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms:play-services-location).
 * Play services is not on a Robolectric "phone" and the library is not served here.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
