// Stand-in for the Mapbox SDK MapView: an empty frame that makes its MapboxMap and hands it to
// getMapAsync callbacks on the main thread; the lifecycle calls have nothing to drive.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private MapboxMap map;

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == null) map = new MapboxMap();
            callback.onMapReady(map);
        });
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onLowMemory() {}

    public void onDestroy() { map = null; }

    public void onSaveInstanceState(Bundle outState) {}
}
