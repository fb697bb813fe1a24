/*
 * Stand-in for UiSettings of the Google Maps Android API (a renderer, not rebuilt): keeps which
 * map controls are on; none are drawn.
 */
package com.google.android.gms.maps;

/**
 * The on-map controls of one GoogleMap. All start on.
 */
public final class UiSettings {
    boolean zoomControlsEnabled = true;
    boolean compassEnabled = true;
    boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
