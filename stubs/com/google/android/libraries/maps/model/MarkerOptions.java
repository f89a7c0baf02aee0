// Stand-in for the Google Maps SDK MarkerOptions: the values a new marker starts with.
package com.google.android.libraries.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    boolean visible = true;
    float zIndex;
    float anchorU = 0.5f, anchorV = 1.0f;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }

    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }

    public MarkerOptions visible(boolean visible) { this.visible = visible; return this; }

    public MarkerOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }

    /**
     * Stored only; Marker does not copy the anchor, so it has no effect here.
     */
    public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
}
