// Stand-in for the Mapbox SDK MapboxMap: keeps its style, camera and UI settings; draws nothing.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;

public final class MapboxMap {
    private final UiSettings uiSettings = new UiSettings();
    private Style style;
    private CameraPosition cameraPosition;

    public UiSettings getUiSettings() { return uiSettings; }

    /** Loads the style (nothing to fetch here) and calls back on the main thread. */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        Style loaded = new Style(builder.uri);
        style = loaded;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (style == loaded) callback.onStyleLoaded(loaded);
        });
    }

    /**
     * Moves at once and ignores durationMs, unlike the SDK, which animates over that time.
     */
    public void animateCamera(CameraUpdate update, int durationMs) { cameraPosition = update.position; }

    public CameraPosition getCameraPosition() { return cameraPosition; }
}
