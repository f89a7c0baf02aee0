/*
 * Animator update handler that rotates the LocationPresenter's heading marker to each animated
 * value, which must be a Float or the cast fails.
 */
package app.squadron.handlers;

import android.animation.ValueAnimator;

public final class RotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final LocationPresenter owner;

    public RotationUpdateListener(LocationPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        this.owner.headingMarker.setRotation((Float) animation.getAnimatedValue());
    }
}
