/*
 * Stand-in for GooglePlayServicesUtil of Google Play services (a device service, not rebuilt):
 * the stand-in services are never there.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Checks for Play services on the device.
 */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /**
     * Always SERVICE_MISSING: there are no Play services behind this stand-in.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
