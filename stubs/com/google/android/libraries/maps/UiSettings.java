// Stand-in for the Google Maps SDK UiSettings: keeps the gesture and toolbar switches.
package com.google.android.libraries.maps;

/**
 * Only these five switches exist here; the SDK's compass, zoom-control and my-location-button
 * settings are missing.
 */
public final class UiSettings {
    private boolean rotateGestures = true;
    private boolean scrollGestures = true;
    private boolean zoomGestures = true;
    private boolean tiltGestures = true;
    private boolean mapToolbar = true;

    public boolean isRotateGesturesEnabled() { return rotateGestures; }

    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    public boolean isAllGesturesEnabled() { return rotateGestures && scrollGestures && zoomGestures && tiltGestures; }

    public void setAllGesturesEnabled(boolean enabled) {
        rotateGestures = scrollGestures = zoomGestures = tiltGestures = enabled;
    }

    public boolean isMapToolbarEnabled() { return mapToolbar; }

    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
}
