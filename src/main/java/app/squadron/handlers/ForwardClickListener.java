/*
 * Holds only the AuthFragment. The biometric helper is looked up through authScreen when the click
 * happens, so it only has to exist by then, not when the listener is made.
 */
package app.squadron.handlers;

import android.view.View;

/**
 * Fingerprint button of the PIN step: forwards the click to the sign-in screen's biometric prompt.
 */
public final class ForwardClickListener implements View.OnClickListener {
    public final AuthFragment owner;

    public ForwardClickListener(AuthFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.authScreen.biometricHelper.authenticateWithSavedKey();
    }
}
