/*
 * Button handler that animates the map camera to the car's last known position at zoom level 17.
 */
package app.squadron.handlers;

import android.view.View;

import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.model.LatLng;

public final class RecenterOnClickListener implements View.OnClickListener {

    public final LocationPresenter owner;

    public RecenterOnClickListener(LocationPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        LocationPresenter owner = this.owner;
        LatLng carLatLng = owner.carLatLng;
        // Until carLatLng has been set, the tap does nothing.
        if (carLatLng != null) {
            owner.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(carLatLng, 17f));
        }
    }
}
