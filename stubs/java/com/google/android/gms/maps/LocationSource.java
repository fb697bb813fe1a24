/*
 * Stand-in for LocationSource of the Google Maps Android API (a renderer, not rebuilt): the
 * interface a "my location" provider implements.
 */
package com.google.android.gms.maps;

import android.location.Location;

/**
 * Gives the map the user's location: activate hands over the listener to feed fixes to,
 * deactivate stops it.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    /**
     * Takes each new fix of the source.
     */
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
