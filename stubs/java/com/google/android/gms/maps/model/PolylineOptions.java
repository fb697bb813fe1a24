/*
 * Stand-in for PolylineOptions of the Google Maps Android API (a renderer, not rebuilt): the
 * settings of a line to add.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings for GoogleMap.addPolyline: the points in order, colour, width in pixels.
 */
public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<LatLng>();
    /**
     * Real options default to black, 10 pixels wide.
     */
    int color;
    float width;
    boolean visible = true;
    boolean geodesic;

    public PolylineOptions add(LatLng... points) {
        Collections.addAll(this.points, points);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }
}
