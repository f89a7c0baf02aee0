/*
 * When the dialog is confirmed, disables the screen's save button and sends a delete request for
 * the screen's scheduleId through Retrofit. enqueue runs the call asynchronously and reports the
 * response back to the screen, which acts as its callback.
 */
package app.squadron.handlers;

import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;

import android.content.DialogInterface;

import app.squadron.ui.ComfortAutorunScreen;

public class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    public final ComfortAutorunScreen screen;

    public ConfirmDialogClickListener(ComfortAutorunScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        screen.saveButton.setEnabled(false);
        ApiService service = ApiClient.getRetrofit(0).create(ApiService.class);
        service.deleteScheduledCommand(screen.scheduleId).enqueue(screen);
    }
}
