/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps). The Maps
 * library needs Google Play services on a phone, which a Robolectric run does not have, and it is
 * not served here. This map is a plain view with no tiles: it keeps the camera, the markers and the
 * click listener it is given, draws the markers where the camera puts them (Web Mercator, 256 dp
 * tiles as the real map), and a tap on it calls the click listener with the point tapped.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final View view;
    private final float density;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private OnMapClickListener onMapClickListener;

    GoogleMap(Context context) {
        view = new MapView(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    View getView() {
        return view;
    }

    /**
     * The stand-in draws one plain map whatever the type.
     */
    public void setMapType(int type) {
    }

    /**
     * The stand-in draws no my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * The camera moves at once; the callback hears the end of the move.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        camera = update.toCameraPosition(density);
        view.invalidate();
        if (callback != null) {
            callback.onFinish();
        }
    }

    // Web Mercator: the world as a unit square, x eastwards from 180 W, y southwards from the top.

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360 - 180;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    /**
     * Pixels across the whole world at this zoom.
     */
    static double worldSize(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    private class MapView extends View {

        private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));
            markerPaint.setColor(Color.rgb(0xEA, 0x43, 0x35));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            double size = worldSize(camera.zoom, density);
            double centreX = worldX(camera.target.longitude);
            double centreY = worldY(camera.target.latitude);
            for (Marker marker : markers) {
                if (marker.isVisible()) {
                    float x = (float) (getWidth() / 2.0 + (worldX(marker.getPosition().longitude) - centreX) * size);
                    float y = (float) (getHeight() / 2.0 + (worldY(marker.getPosition().latitude) - centreY) * size);
                    canvas.drawCircle(x, y, 6 * density, markerPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_UP:
                    if (onMapClickListener != null) {
                        double size = worldSize(camera.zoom, density);
                        double x = worldX(camera.target.longitude) + (event.getX() - getWidth() / 2.0) / size;
                        double y = worldY(camera.target.latitude) + (event.getY() - getHeight() / 2.0) / size;
                        onMapClickListener.onMapClick(new LatLng(latitude(y), longitude(x)));
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }
    }
}
