// Stand-in for the Google Maps SDK OnMapReadyCallback.
package com.google.android.libraries.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
