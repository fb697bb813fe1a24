/*
 * Stand-in for CircleOptions of the Google Maps Android API (a renderer, not rebuilt): the
 * settings of a circle to add.
 */
package com.google.android.gms.maps.model;

/**
 * Settings for GoogleMap.addCircle; the radius is in metres.
 */
public final class CircleOptions {
    LatLng center;
    double radius;
    /**
     * Real options default to a black, 10-pixel stroke.
     */
    int strokeColor;
    int fillColor;
    float strokeWidth;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }
}
