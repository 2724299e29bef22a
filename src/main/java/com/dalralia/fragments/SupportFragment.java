package com.dalralia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalralia.R;
import com.dalralia.activities.MainActivity;

/**
 * Drawer screen with a static support text. It sends no request.
 */
public class SupportFragment extends Fragment {

    public SupportFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.support, container, false);
        initview();
        return mView;
    }

    private void initview() {
        ((MainActivity) getActivity()).setToolbar(getResources().getString(R.string.support), View.INVISIBLE, false, View.GONE);
    }
}
