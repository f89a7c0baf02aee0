// Stand-in for the Mapbox SDK GeoJsonSource.
package com.mapbox.mapboxsdk.style.sources;

public class GeoJsonSource extends Source {
    public GeoJsonSource(String id) { super(id); }
}
