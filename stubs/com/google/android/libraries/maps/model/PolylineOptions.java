// Stand-in for the Google Maps SDK PolylineOptions: the points and style a new polyline starts with.
package com.google.android.libraries.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    /**
     * There is no add or addAll here, unlike the SDK, so a new polyline always starts with no
     * points.
     */
    final List<LatLng> points = new ArrayList<>();
    int color = 0xff000000;
    float width = 10f;
    int jointType = JointType.DEFAULT;
    List<PatternItem> pattern;
    boolean visible = true;

    public PolylineOptions color(int color) { this.color = color; return this; }

    public PolylineOptions width(float width) { this.width = width; return this; }

    public PolylineOptions jointType(int jointType) { this.jointType = jointType; return this; }

    public PolylineOptions visible(boolean visible) { this.visible = visible; return this; }
}
