/*
 * Drives a StartButton's red circular progress part from a running ValueAnimator, turning each
 * frame's animated value into the part's angle. When the button has no such part, it cancels the
 * button's rotation animator instead, so frames stop arriving with nothing to draw.
 */
package app.squadron.handlers;

import android.animation.ValueAnimator;

import app.squadron.ui.StartButton;

public final class CircleAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final StartButton button;

    public CircleAnimationUpdater(StartButton startButton) {
        this.button = startButton;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        StartButton startButton = this.button;
        StartButton.CircleProgressBarPartRed circleProgressBarPartRed = startButton.progressBar;
        if (circleProgressBarPartRed == null) {
            ValueAnimator valueAnimator2 = startButton.rotationAnimator;
            if (valueAnimator2 != null) {
                valueAnimator2.cancel();
                return;
            }
            return;
        }
        circleProgressBarPartRed.needsReset = true;
        // The animated value is cast to Integer, so the animator feeding this listener must
        // produce integers. needsReset is raised on every frame before the angle is applied.
        circleProgressBarPartRed.setAngle((Integer) valueAnimator.getAnimatedValue());
    }
}
