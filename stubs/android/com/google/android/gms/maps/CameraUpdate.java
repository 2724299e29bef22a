/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms:play-services-maps). The Maps
 * library needs Google Play services on a phone, which a Robolectric run does not have, and it is
 * not served here. Made by CameraUpdateFactory; GoogleMap turns it into a camera position.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(CameraPosition position) {
        this.position = position;
        bounds = null;
        width = 0;
        height = 0;
        padding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        position = null;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * For bounds: centred on them, at the largest zoom at which they fit in width x height pixels
     * less the padding on each side (Web Mercator, 256 dp tiles as the real map).
     */
    CameraPosition toCameraPosition(float density) {
        if (position != null) {
            return position;
        }
        double west = GoogleMap.worldX(bounds.southwest.longitude);
        double east = GoogleMap.worldX(bounds.northeast.longitude);
        double north = GoogleMap.worldY(bounds.northeast.latitude);
        double south = GoogleMap.worldY(bounds.southwest.latitude);
        LatLng centre = new LatLng(GoogleMap.latitude((north + south) / 2), GoogleMap.longitude((west + east) / 2));
        double fitX = (width - 2 * padding) / ((east - west) * GoogleMap.worldSize(0, density));
        double fitY = (height - 2 * padding) / ((south - north) * GoogleMap.worldSize(0, density));
        double zoom = Math.log(Math.min(fitX, fitY)) / Math.log(2);
        zoom = Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
        return new CameraPosition.Builder().target(centre).zoom((float) zoom).build();
    }
}
