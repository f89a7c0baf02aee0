/*
 * Dialog button listener that keeps no reference to the given screen; its onClick leaves the
 * dialog as it is.
 */
package app.squadron.handlers;

import android.content.DialogInterface;

import app.squadron.ui.ComfortAutorunScreen;

public class AutorunDialogListener implements DialogInterface.OnClickListener {
	public AutorunDialogListener(ComfortAutorunScreen screen) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
