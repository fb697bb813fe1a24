/*
 * Stand-in for LocationRequest of Google Play services location (a device service, not rebuilt):
 * how often and how precisely fixes are wanted.
 */
package com.google.android.gms.location;

/**
 * The settings of a location request; times are in milliseconds.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    long fastestInterval;
    int priority;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        // All fields start at 0 here, unlike the real request's defaults.
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
