/*
 * A shared, stateless dialog button handler that only dismisses the dialog. One static instance
 * serves every dialog that uses it.
 */
package app.squadron.handlers;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener instance = new DismissClickListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = CarDetailsFragment.INITIAL_STATE;
        // dismiss closes the dialog without running its cancel listener.
        dialogInterface.dismiss();
    }
}
