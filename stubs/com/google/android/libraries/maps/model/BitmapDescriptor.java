// Stand-in for the Google Maps SDK BitmapDescriptor: says which image a marker shows.
package com.google.android.libraries.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    /** Drawable resource id, or 0. */
    public final int resourceId;
    /** Bitmap, or null. */
    public final Bitmap bitmap;
    /** Hue of a default marker, or -1. */
    public final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
