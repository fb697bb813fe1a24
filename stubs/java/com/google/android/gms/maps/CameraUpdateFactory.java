/*
 * Stand-in for CameraUpdateFactory of the Google Maps Android API (a renderer, not rebuilt):
 * makes camera moves that carry their target and zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes CameraUpdate objects for GoogleMap.moveCamera / animateCamera.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(null, target, zoom);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position, null, null);
    }

    /**
     * Centres the camera on the box. Nothing is drawn, so there is no view size to fit a zoom
     * to: the padding is not used and the zoom stays as it is.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // The real map throws on this move before its layout; this stub never does.
        return new CameraUpdate(null, bounds.getCenter(), null);
    }
}
