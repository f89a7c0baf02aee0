/*
 * Carries an int event code and a mutable map of optional string values, and is posted as one
 * object on the app's event bus.
 */
package app.squadron.api;

import java.util.HashMap;
import java.util.Map;

/**
 * An event on the app's bus: an id that says what happened (10 app start, 1/2/6 sign-in steps
 * and their answers, 6xx/7xx car commands, 679 reload, ...) and optional string values.
 */
public class BusEvent {
    public final int code;
    public final Map<String, String> data = new HashMap<>();

    public BusEvent(int code) {
        this.code = code;
    }
}
