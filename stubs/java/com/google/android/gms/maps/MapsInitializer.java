/*
 * Stand-in for MapsInitializer of the Google Maps Android API (a renderer, not rebuilt): the
 * stand-in map needs no set-up.
 */
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Prepares the map classes before any map exists; here there is nothing to prepare.
 */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
