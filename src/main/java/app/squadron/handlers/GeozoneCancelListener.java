/*
 * Handles a dialog being cancelled by doing nothing. The screen argument is not stored.
 */
package app.squadron.handlers;

import android.content.DialogInterface;

import app.squadron.ui.ScreenGeozone;

public class GeozoneCancelListener implements DialogInterface.OnCancelListener {
    public GeozoneCancelListener(ScreenGeozone screenGeozone) {
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
    }
}
