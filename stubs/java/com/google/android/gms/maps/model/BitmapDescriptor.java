/*
 * Stand-in for BitmapDescriptor of the Google Maps Android API (a renderer, not rebuilt): keeps
 * the image it was made from; nothing draws it.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image: either a drawable resource id or a bitmap.
 */
public final class BitmapDescriptor {
    /** The drawable resource id, or 0 when made from a bitmap. */
    final int resourceId;
    /** The bitmap, or null when made from a resource. */
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
