// Stand-in for the Mapbox MarkerView plugin's MarkerViewManager: adds each marker's view to the
// map view once; it is not placed at the marker's position since no map is drawn.
package com.mapbox.mapboxsdk.plugins.markerview;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

public class MarkerViewManager {
    private final MapView mapView;
    private final List<MarkerView> markers = new ArrayList<>();

    /**
     * mapboxMap is ignored, unlike the plugin, which follows the map's camera to place each view.
     */
    public MarkerViewManager(MapView mapView, MapboxMap mapboxMap) { this.mapView = mapView; }

    public void addMarker(MarkerView marker) {
        if (markers.contains(marker)) return;
        mapView.addView(marker.getView());
        markers.add(marker);
    }

    public List<MarkerView> getMarkers() { return markers; }
}
