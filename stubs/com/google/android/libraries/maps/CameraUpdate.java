// Stand-in for the Google Maps SDK CameraUpdate: a change to the camera position.
package com.google.android.libraries.maps;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;

public final class CameraUpdate {
    /** New target, or null to keep the current one. */
    public final LatLng target;
    /** New zoom, or NaN to keep the current one. */
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition from) {
        return new CameraPosition(target != null ? target : from.target, Float.isNaN(zoom) ? from.zoom : zoom,
                from.tilt, from.bearing);
    }
}
