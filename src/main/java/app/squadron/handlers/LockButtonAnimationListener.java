/*
 * Animator update listener that turns each animated integer into the angle of the lock button's
 * progress bar.
 */
package app.squadron.handlers;

import android.animation.ValueAnimator;

import app.squadron.ui.LockButtonMazda;

public final class LockButtonAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final LockButtonMazda lockButton;

    public LockButtonAnimationListener(LockButtonMazda lockButtonMazda) {
        this.lockButton = lockButtonMazda;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        LockButtonMazda lockButtonMazda = this.lockButton;
        // Once the progress bar is gone, the spin animator loses its listeners and is cancelled,
        // so later frames stop arriving.
        if (lockButtonMazda.progressBar == null) {
            if (lockButtonMazda.spinAnimator != null) {
                lockButtonMazda.spinAnimator.removeAllUpdateListeners();
                lockButtonMazda.spinAnimator.cancel();
                return;
            }
            return;
        }
        // The bar is marked dirty before the angle is set. The animated value must be an Integer,
        // or the cast throws.
        lockButtonMazda.progressBar.dirty = true;
        lockButtonMazda.progressBar.setAngle(((Integer) valueAnimator.getAnimatedValue()).intValue());
    }
}
