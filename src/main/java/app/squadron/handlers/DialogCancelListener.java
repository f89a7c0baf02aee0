/*
 * Cancels the dialog when its button is pressed. The fragment passed to the constructor is not
 * kept.
 */
package app.squadron.handlers;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnClickListener {
    public DialogCancelListener(InsuranceFragment insuranceFragment) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // cancel also runs the dialog's cancel listener, if one is set.
        dialogInterface.cancel();
    }
}
