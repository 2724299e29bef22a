package com.dalralia;

import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalralia.utils.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

/**
 * The app singleton: the Volley queue, the location client (every location goes to Utility's
 * myCurrentLat/myCurrentLng/currentLocation) and the start of the GCM registration.
 */
public class JordanApplication extends Application implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = "JordanApplication";
    /**
     * 1000 * 60 * 5 = 300,000 ms, five minutes (as MainActivity.GPS_TIME_INTERVAL).
     */
    private static final long GPS_TIME_INTERVAL = 1000 * 60 * 5;

    private static JordanApplication mInstance;
    private RequestQueue mRequestQueue;
    private LocationRequest mLocationRequest;
    public GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        buildGoogleApiClient();
        new GCM(this).doRegister();
    }

    public static synchronized JordanApplication getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    private void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mLocationRequest = LocationRequest.create()
                .setInterval(GPS_TIME_INTERVAL)
                .setFastestInterval(GPS_TIME_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Requests location updates and takes the last known location, if any. Does nothing without
     * the fine location permission or a connected client.
     */
    public void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected())
            return;
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location != null)
            onLocationChanged(location);
    }

    public void stopLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "location client connection failed: " + connectionResult);
    }

    @Override
    public void onLocationChanged(Location location) {
        Utility.getInstance().myCurrentLat = location.getLatitude();
        Utility.getInstance().myCurrentLng = location.getLongitude();
        Utility.getInstance().currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
    }
}
