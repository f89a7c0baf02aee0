/*
 * Animation listener that moves a LocationPresenter's car marker and heading marker together to
 * each interpolated LatLng of a position animation.
 */
package app.squadron.handlers;

import android.animation.ValueAnimator;

import com.google.android.libraries.maps.model.LatLng;

public final class CarMarkerAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final LocationPresenter fragment;

    public CarMarkerAnimationListener (LocationPresenter fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate (ValueAnimator animation) {
        // carMarker is nulled when the map view is destroyed, so frames that arrive after that
        // change nothing.
        if (fragment.carMarker != null) {
            LatLng latLng = (LatLng) animation.getAnimatedValue();
            fragment.carMarker.setPosition(latLng);
            fragment.headingMarker.setPosition(latLng);
        }
    }
}
