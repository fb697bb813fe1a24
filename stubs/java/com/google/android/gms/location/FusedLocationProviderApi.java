/*
 * Stand-in for FusedLocationProviderApi of Google Play services location (a device service, not
 * rebuilt): there is no provider behind it, so no fix ever comes.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Starts and stops location updates through a client. Both do nothing here.
 */
public final class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
    }
}
