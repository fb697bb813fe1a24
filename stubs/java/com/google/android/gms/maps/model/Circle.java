/*
 * Stand-in for Circle of the Google Maps Android API (a renderer, not rebuilt): a circle the map
 * keeps but does not draw.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * A circle on a map. Made by GoogleMap.addCircle from a copy of the options' values.
 */
public final class Circle {
    private final GoogleMap map;
    private LatLng center;
    private double radius;
    final int strokeColor;
    final int fillColor;
    final float strokeWidth;

    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        strokeWidth = options.strokeWidth;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    /** The radius in metres. */
    public double getRadius() {
        return radius;
    }

    /**
     * @param radius in metres
     */
    public void setRadius(double radius) {
        this.radius = radius;
    }

    /**
     * Takes the circle off its map.
     */
    public void remove() {
        map.getCircles().remove(this);
    }
}
