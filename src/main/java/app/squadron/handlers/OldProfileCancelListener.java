/*
 * Stateless dialog cancel listener; its single shared INSTANCE takes no action when a dialog is
 * cancelled.
 */
package app.squadron.handlers;

import android.content.DialogInterface;

public final class OldProfileCancelListener implements DialogInterface.OnCancelListener {
    public static final OldProfileCancelListener INSTANCE = new OldProfileCancelListener();

    @Override
    public final void onCancel (DialogInterface dialog) {
        // Cancelling the dialog needs no further action
    }
}
