/*
 * Stand-in for Google Maps' SupportMapFragment (com.google.android.gms:play-services-maps). The
 * Maps library needs Google Play services on a phone, which a Robolectric run does not have, and
 * it is not served here. The fragment's view is the stand-in GoogleMap's plain view; getMap() is
 * the old call the app makes.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(inflater.getContext());
        }
        return map.getView();
    }

    /**
     * As the real getMap(): the map once the fragment's view has been created, null before.
     */
    public GoogleMap getMap() {
        return map;
    }
}
