// Stand-in for the Mapbox SDK CameraUpdate: the camera position to move to.
package com.mapbox.mapboxsdk.camera;

public final class CameraUpdate {
    public final CameraPosition position;

    CameraUpdate(CameraPosition position) { this.position = position; }
}
