// Stand-in for the Google Maps SDK Polyline: holds its points and style; draws nothing.
package com.google.android.libraries.maps.model;

import com.google.android.libraries.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * There are no color or width getters and no remove() here, all of which the SDK's Polyline
 * offers.
 */
public final class Polyline {
    private List<LatLng> points;
    private int color;
    private float width;
    private List<PatternItem> pattern;
    private boolean visible;

    public Polyline(GoogleMap map, PolylineOptions options) {
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
        pattern = options.pattern;
        visible = options.visible;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }

    public List<PatternItem> getPattern() { return pattern; }

    public void setPattern(List<PatternItem> pattern) { this.pattern = pattern; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }
}
