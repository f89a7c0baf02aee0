/*
 * Dialog button listener whose click handler takes no action; its constructor accepts a
 * ScreenGeozone but keeps no reference to it.
 */
package app.squadron.handlers;

import android.content.DialogInterface;

import app.squadron.ui.ScreenGeozone;

public class GeozoneDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    public GeozoneDialogClickListener(ScreenGeozone screenGeozone) {

    }
}
