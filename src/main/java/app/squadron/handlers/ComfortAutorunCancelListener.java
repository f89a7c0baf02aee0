/*
 * Cancel listener whose constructor takes the schedule screen but keeps no reference to it, and
 * whose onCancel does nothing.
 */
package app.squadron.handlers;

import android.content.DialogInterface;

import app.squadron.ui.ComfortAutorunScreen;

/**
 * Cancelling the delete dialog of the schedule screen keeps the schedule; the dialog only closes.
 */
public class ComfortAutorunCancelListener implements DialogInterface.OnCancelListener {
    public ComfortAutorunCancelListener(ComfortAutorunScreen screen) {
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }
}
