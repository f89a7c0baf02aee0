/*
 * On a dialog button click, starts biometric enrollment of the stored key through
 * BiometricHelper.authenticate, whichever button index was pressed.
 */
package app.squadron.dialogs;

import android.content.DialogInterface;

public final class FingerprintConfirmListener implements DialogInterface.OnClickListener {
    public final BiometricHelper auth;
    public final String key;

    public FingerprintConfirmListener(BiometricHelper auth, String key) {
        super();
        this.auth = auth;
        this.key = key;
    }

    @Override
    public final void onClick(DialogInterface dialog, int n) {
       auth.authenticate(this.key);
    }
}
