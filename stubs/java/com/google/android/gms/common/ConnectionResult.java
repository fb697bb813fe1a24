/*
 * Stand-in for ConnectionResult of Google Play services (a device service, not rebuilt): the
 * result codes of a connection to the services.
 */
package com.google.android.gms.common;

/**
 * Result codes for Play services connections and availability checks.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    /** Play services are not on this device. */
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
