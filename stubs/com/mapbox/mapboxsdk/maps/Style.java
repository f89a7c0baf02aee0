// Stand-in for the Mapbox SDK Style: keeps its URI, sources and layers (in drawing order); draws
// nothing.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Style {
    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static final class Builder {
        String uri;

        public Builder fromUri(String uri) { this.uri = uri; return this; }
    }

    private final String uri;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();

    Style(String uri) { this.uri = uri; }

    /**
     * A repeated id replaces the source, unlike the SDK, which throws CannotAddSourceException.
     */
    public void addSource(Source source) { sources.put(source.getId(), source); }

    /** Puts the layer under the layer with the given id, or on top when there is none. */
    public void addLayerBelow(Layer layer, String below) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(below)) {
                layers.add(i, layer);
                return;
            }
        }
        layers.add(layer);
    }
}
