/*
 * Stand-in for CameraUpdate of the Google Maps Android API (a renderer, not rebuilt): a camera
 * move that carries its target and zoom so the map can remember where it looks.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move, made by CameraUpdateFactory. Either a whole position, or a target with a zoom
 * (a null zoom keeps the current one); tilt and bearing are kept unless a whole position is given.
 */
public final class CameraUpdate {
    final CameraPosition position;
    final LatLng target;
    final Float zoom;

    CameraUpdate(CameraPosition position, LatLng target, Float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * Where the camera is after this move, starting from current.
     */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        float newZoom = zoom != null ? zoom : current.zoom;
        return new CameraPosition(target, newZoom, current.tilt, current.bearing);
    }
}
