/*
 * Stand-in for SupportMapFragment of the Google Maps Android API (a renderer, not rebuilt):
 * shows an empty view and hands out its GoogleMap at once.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment holding one GoogleMap. The map exists from the fragment's creation, so getMap() is
 * non-null even before the fragment is attached; the fragment's view is a plain empty frame.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map = new GoogleMap(new GoogleMapOptions());

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        // Unlike the real fragment, the options are not kept in the arguments, so a fragment the
        // system recreates loses them.
        fragment.map = new GoogleMap(options);
        return fragment;
    }

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }
}
