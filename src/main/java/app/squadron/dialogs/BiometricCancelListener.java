/*
 * Reports a cancelled dialog as a biometric error by calling the helper callback's onAuthError,
 * which by default runs onError and then onFailure.
 */
package app.squadron.dialogs;

import android.content.DialogInterface;

public final class BiometricCancelListener implements DialogInterface.OnCancelListener {
    public final BiometricHelper auth;

    public BiometricCancelListener(BiometricHelper auth) {
        super();
        this.auth = auth;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.auth.callback.onAuthError();
    }
}
