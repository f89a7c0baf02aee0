/*
 * Dialog button handler that cancels the dialog, whichever button was pressed.
 */
package app.squadron.handlers;

import android.content.DialogInterface;

public class DialogCancelListener2 implements DialogInterface.OnClickListener {
    public DialogCancelListener2(final OsagoFragment fragment) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
