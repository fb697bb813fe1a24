/*
 * Stand-in for LocationListener of Google Play services location (a device service, not
 * rebuilt): takes the fused location provider's fixes.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Told of each new location fix.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
