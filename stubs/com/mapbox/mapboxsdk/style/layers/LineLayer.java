// Stand-in for the Mapbox SDK LineLayer.
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {
    private final String sourceId;

    public LineLayer(String id, String sourceId) {
        super(id);
        this.sourceId = sourceId;
    }
}
