// Stand-in for the Google Maps SDK CameraUpdateFactory. With no map drawn there is no projection,
// so a bounds update centres on the bounds and keeps the zoom.
package com.google.android.libraries.maps;

import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(LatLng target) { return new CameraUpdate(target, Float.NaN); }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) { return new CameraUpdate(target, zoom); }

    public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate(null, zoom); }

    /**
     * The padding is ignored here; the SDK uses it to inset the bounds from the map's edges.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds.getCenter(), Float.NaN);
    }
}
