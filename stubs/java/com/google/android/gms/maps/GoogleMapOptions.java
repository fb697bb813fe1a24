/*
 * Stand-in for GoogleMapOptions of the Google Maps Android API (a renderer, not rebuilt): the
 * settings a map starts with.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Start settings for SupportMapFragment.newInstance. Unset values keep the map's defaults.
 */
public final class GoogleMapOptions {
    CameraPosition camera;
    Boolean compassEnabled;
    Boolean zoomControlsEnabled;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
        return this;
    }
}
