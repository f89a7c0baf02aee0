// Stand-in for the Google Maps SDK BitmapDescriptorFactory.
package com.google.android.libraries.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_BLUE = 240.0f;

    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(resourceId, null, -1); }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) { return new BitmapDescriptor(0, bitmap, -1); }

    public static BitmapDescriptor defaultMarker(float hue) { return new BitmapDescriptor(0, null, hue); }
}
