// Stand-in for the Mapbox MarkerView plugin's MarkerView: a view pinned to a map position.
package com.mapbox.mapboxsdk.plugins.markerview;

import android.graphics.PointF;
import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerView {
    /** Told when the marker's screen position is updated. */
    public interface OnPositionUpdateListener {
        PointF onUpdate(PointF pointF);
    }

    private final LatLng position;
    private final View view;
    private OnPositionUpdateListener listener;

    public MarkerView(LatLng position, View view) {
        this.position = position;
        this.view = view;
    }

    public LatLng getPosition() { return position; }

    public View getView() { return view; }

    /**
     * Kept but never called here, unlike the plugin, which calls it on each position update.
     */
    public void setOnPositionUpdateListener(OnPositionUpdateListener listener) { this.listener = listener; }
}
