/*
 * Stateless dialog button handler whose click does no work of its own.
 */
package app.squadron.handlers;

import android.content.DialogInterface;

import app.squadron.ui.OldProfileScreen;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    /**
     * A single shared instance is enough because the handler keeps no state.
     */
    public static final DialogDismissListener INSTANCE = new DialogDismissListener();


    @Override
    public final void onClick(DialogInterface di, int i) {
        // the value is not used
        int defaultIndex = OldProfileScreen.DEFAULT_INDEX;
    }
}
