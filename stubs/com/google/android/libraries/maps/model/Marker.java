// Stand-in for the Google Maps SDK Marker: holds its position, icon, tag and visibility; draws nothing.
package com.google.android.libraries.maps.model;

import com.google.android.libraries.maps.GoogleMap;

/**
 * There is no remove() here; a marker leaves the map only through GoogleMap.clear.
 */
public final class Marker {
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean visible;
    private float zIndex;
    private float rotation;
    private Object tag;

    public Marker(GoogleMap map, MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        visible = options.visible;
        zIndex = options.zIndex;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) { this.position = position; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public float getRotation() { return rotation; }

    public void setRotation(float rotation) { this.rotation = rotation; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }
}
