/*
 * On a dialog button click, reports an authentication error to the helper's callback, ignoring
 * which button was pressed and leaving saved data untouched.
 */
package app.squadron.dialogs;

import android.content.DialogInterface;

public final class FingerprintResetListener implements DialogInterface.OnClickListener {
    public final BiometricHelper auth;

    public FingerprintResetListener(BiometricHelper auth) {
        super();
        this.auth = auth;
    }

    @Override
    public final void onClick(DialogInterface dialog, int n) {
        this.auth.callback.onAuthError();
    }
}
