/*
 * Dialog button handler that ignores which button was pressed and posts a BusEvent with code 13 to
 * the default EventBus. It holds no state.
 */
package app.squadron.handlers;

import android.content.DialogInterface;

import app.squadron.api.BusEvent;

import org.greenrobot.eventbus.EventBus;

public final class PhotoDeleteEventListener implements DialogInterface.OnClickListener {

    public static final PhotoDeleteEventListener INSTANCE = new PhotoDeleteEventListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        BusEvent event = new BusEvent(13);
        EventBus.getDefault().post(event);
    }
}
