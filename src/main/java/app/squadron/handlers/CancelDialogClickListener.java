/*
 * Dialog button listener that cancels the dialog whichever button was pressed; CANCEL is one
 * shared instance kept for reuse.
 */
package app.squadron.handlers;

import android.content.DialogInterface;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {

    public static final CancelDialogClickListener CANCEL = new CancelDialogClickListener();


    public CancelDialogClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int CANCEL = CarDetailsFragment.INITIAL_STATE;
        dialog.cancel();
    }
}
