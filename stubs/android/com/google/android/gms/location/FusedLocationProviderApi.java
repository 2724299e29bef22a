/*
 * Stand-in for Google Play services' FusedLocationProviderApi
 * (com.google.android.gms:play-services-location). The real fused provider runs inside the Google
 * Play services app, which a Robolectric "phone" does not have, and the library is not served
 * here. This one hands every request on to Android's LocationManager (GPS and network providers,
 * answered on the main looper), which Robolectric provides and a test can feed positions to.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    /** The Android listener registered for each app listener, so that it can be removed again. */
    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * High accuracy uses GPS and the network provider, anything else the network provider only.
     * Asking again with the same listener replaces its earlier request.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        LocationManager manager = locationManager(client);
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0,
                    forward, Looper.getMainLooper());
        }
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getFastestInterval(), 0,
                forward, Looper.getMainLooper());
        registered.put(listener, forward);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = registered.remove(listener);
        if (forward != null) {
            locationManager(client).removeUpdates(forward);
        }
    }

    /**
     * The newer of the GPS and network providers' last known locations, or null if neither has one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null) {
            return network;
        }
        if (network == null) {
            return gps;
        }
        return gps.getTime() >= network.getTime() ? gps : network;
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
