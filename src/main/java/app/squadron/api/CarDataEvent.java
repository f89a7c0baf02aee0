/*
 * Holds one car data message as an int type and a string map; getValue reads that map and gives
 * null for a key that is absent.
 */
package app.squadron.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Car data that arrives outside a request; type 1 carries a telemetry message under "DATA".
 */
public class CarDataEvent {
    public final int type;
    public final Map<String, String> values = new HashMap<>();

    public CarDataEvent(int type) {
        this.type = type;
    }

    public String getValue(String key) {
        return values.get(key);
    }
}
