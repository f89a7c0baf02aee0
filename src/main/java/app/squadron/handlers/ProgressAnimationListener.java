/*
 * Animator update handler that sets the HeatButtonFord progress bar's angle from each animated
 * Integer value.
 */
package app.squadron.handlers;

import android.animation.ValueAnimator;

import app.squadron.ui.HeatButtonFord;

public final class ProgressAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final HeatButtonFord view;

    public ProgressAnimationListener(HeatButtonFord view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Once the progress bar is gone, the button's animator loses all its update listeners and
        // is cancelled, so no further frames arrive.
        if (this.view.progressBar == null) {
            animation = this.view.valueAnimator;
            if (animation != null) {
                animation.removeAllUpdateListeners();
                this.view.valueAnimator.cancel();
            }
            return;
        }
        // needsReset is raised on every frame before the new angle is applied.
        this.view.progressBar.needsReset = true;
        // The animator must produce Integer values, or this cast fails.
        this.view.progressBar.setAngle((Integer) animation.getAnimatedValue());
    }
}
