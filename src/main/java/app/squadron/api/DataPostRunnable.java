/*
 * Wraps a CarDataEvent in a Runnable, so whichever thread or handler runs it delivers the event to
 * the default EventBus.
 */
package app.squadron.api;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts car data on the bus from the thread it runs on.
 */
public class DataPostRunnable implements Runnable {
    public final CarDataEvent event;

    public DataPostRunnable(CarDataEvent event) {
        this.event = event;
    }

    @Override
    public void run() {
        EventBus.getDefault().post(event);
    }
}
