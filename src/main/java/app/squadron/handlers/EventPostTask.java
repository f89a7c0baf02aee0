/*
 * Stateless Runnable that posts a new BusEvent with code 669 to the default EventBus every time it
 * runs. It holds no state, so the one shared INSTANCE can be reused.
 */
package app.squadron.handlers;

import app.squadron.api.BusEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts bus event 669, which asks the car screen for the car's latest data; HeatButtonTop runs it
 * five seconds after a heater command so the tile follows the new state.
 */
public final class EventPostTask implements Runnable {
    public static final EventPostTask INSTANCE = new EventPostTask();

    @Override
    public final void run() {
        EventBus.getDefault().post(new BusEvent(669));
    }
}
