/*
 * Stand-in for Google Play services' LocationRequest (com.google.android.gms:play-services-location).
 * Play services is not on a Robolectric "phone" and the library is not served here. Holds what
 * FusedLocationProviderApi needs to pass a request on to Android's LocationManager.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    // Defaults of the real LocationRequest.create().
    private long interval = 60 * 60 * 1000;
    private long fastestInterval = 10 * 60 * 1000;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * The rate the app would like updates at. The stand-in delivers no faster than the fastest
     * interval, which is what it hands on to LocationManager.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    long getFastestInterval() {
        return Math.min(fastestInterval, interval);
    }

    int getPriority() {
        return priority;
    }
}
