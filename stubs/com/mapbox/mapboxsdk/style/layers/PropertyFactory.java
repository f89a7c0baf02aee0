// Stand-in for the Mapbox SDK PropertyFactory (the line properties that are called). Colours are
// kept in the SDK's "rgba(r, g, b, a)" form.
package com.mapbox.mapboxsdk.style.layers;

import android.graphics.Color;

public final class PropertyFactory {
    private PropertyFactory() {}

    public static PropertyValue<Float> lineWidth(Float value) { return new PropertyValue<>("line-width", value); }

    public static PropertyValue<String> lineJoin(String value) { return new PropertyValue<>("line-join", value); }

    public static PropertyValue<Float> lineOpacity(Float value) { return new PropertyValue<>("line-opacity", value); }

    public static PropertyValue<String> lineColor(int color) {
        return new PropertyValue<>("line-color", "rgba(" + Color.red(color) + ", " + Color.green(color) + ", "
                + Color.blue(color) + ", " + Color.alpha(color) / 255f + ")");
    }
}
