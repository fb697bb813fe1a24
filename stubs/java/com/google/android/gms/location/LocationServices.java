/*
 * Stand-in for LocationServices of Google Play services location (a device service, not
 * rebuilt): the location API and its fused provider, which gives no fixes.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Entry points of the location services.
 */
public final class LocationServices {
    /** The API to add to a GoogleApiClient for location. */
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
