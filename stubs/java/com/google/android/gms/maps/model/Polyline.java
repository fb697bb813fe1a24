/*
 * Stand-in for Polyline of the Google Maps Android API (a renderer, not rebuilt): a line the map
 * keeps but does not draw.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.GoogleMap;

/**
 * A line on a map. Made by GoogleMap.addPolyline from a copy of the options' values.
 */
public final class Polyline {
    private final GoogleMap map;
    final List<LatLng> points;
    final int color;
    final float width;
    final boolean visible;
    final boolean geodesic;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        points = new ArrayList<LatLng>(options.points);
        color = options.color;
        width = options.width;
        visible = options.visible;
        geodesic = options.geodesic;
    }

    /**
     * Takes the line off its map.
     */
    public void remove() {
        map.getPolylines().remove(this);
    }
}
