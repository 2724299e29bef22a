/*
 * Stand-in for Google Maps' Marker (com.google.android.gms:play-services-maps). The Maps library
 * needs Google Play services on a phone, which a Robolectric run does not have, and it is not
 * served here. A marker is made by GoogleMap.addMarker and lives in that map's list of markers
 * until remove().
 */
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {

    private final LatLng position;
    private final boolean visible;
    private final List<Marker> shownOn;
    private final View mapView;

    /**
     * Called by GoogleMap.addMarker with the map's marker list and the view that draws them.
     */
    public Marker(MarkerOptions options, List<Marker> shownOn, View mapView) {
        position = options.getPosition();
        visible = options.isVisible();
        this.shownOn = shownOn;
        this.mapView = mapView;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        shownOn.remove(this);
        mapView.invalidate();
    }
}
