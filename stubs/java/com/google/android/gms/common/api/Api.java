/*
 * Stand-in for Api of Google Play services (a device service, not rebuilt): names a service API
 * that a GoogleApiClient is built for.
 */
package com.google.android.gms.common.api;

/**
 * A Play services API to add to a GoogleApiClient, e.g. LocationServices.API.
 */
public final class Api {
    final String name;

    public Api(String name) {
        this.name = name;
    }
}
