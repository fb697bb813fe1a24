/*
 * Stand-in for Marker of the Google Maps Android API (a renderer, not rebuilt): a marker the map
 * keeps but does not draw; its info window is built through the map's InfoWindowAdapter.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker on a map. Made by GoogleMap.addMarker from a copy of the options' values.
 */
public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean visible;
    final String title;
    final String snippet;
    final boolean draggable;
    final boolean flat;
    final float anchorU;
    final float anchorV;
    private boolean infoWindowShown;
    /** The view the adapter gave for the info window, null if none (the default window). */
    private View infoWindow;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        visible = options.visible;
        title = options.title;
        snippet = options.snippet;
        draggable = options.draggable;
        flat = options.flat;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Builds the info window at once: the adapter's getInfoWindow, or its getInfoContents when
     * that gives null. With no adapter the default window (title and snippet) counts as shown.
     */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        infoWindow = null;
        if (adapter != null) {
            infoWindow = adapter.getInfoWindow(this);
            if (infoWindow == null) {
                infoWindow = adapter.getInfoContents(this);
            }
        }
        // This is set even for an invisible marker; the real map shows the window only while the
        // marker is visible.
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindow = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /**
     * Takes the marker off its map.
     */
    public void remove() {
        hideInfoWindow();
        map.getMarkers().remove(this);
    }
}
