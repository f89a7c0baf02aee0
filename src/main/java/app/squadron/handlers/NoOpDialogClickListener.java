/*
 * Shared single-instance dialog button handler whose click only reads
 * CarInfoFragment.DEFAULT_VALUE into a local and changes nothing else.
 */
package app.squadron.handlers;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int defaultValue = CarInfoFragment.DEFAULT_VALUE;
    }
}
