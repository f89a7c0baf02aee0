/*
 * Posts a BusEvent with code 679 to the default EventBus on each click; whoever subscribes to that
 * event decides what follows.
 */
package app.squadron.handlers;

import android.view.View;

import app.squadron.api.BusEvent;
import app.squadron.ui.NoDataBlock;

public class NoDataClickListener implements View.OnClickListener {
    public NoDataClickListener(NoDataBlock block) { }

    @Override
    public void onClick(View v) {
        BusEvent event = new BusEvent(679);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
}
