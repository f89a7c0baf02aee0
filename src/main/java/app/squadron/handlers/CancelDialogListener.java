/*
 * Dialog button handler that only cancels its dialog; the fragment passed to the constructor is
 * not stored.
 */
package app.squadron.handlers;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(GeofenceSettingsFragment geofenceSettingsFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
