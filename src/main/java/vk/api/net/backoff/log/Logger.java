/*
 * Logging sink whose level is exposed through kotlin.Lazy; Level runs from VERBOSE to NONE in
 * declared order.
 */
package vk.api.net.backoff.log;

import kotlin.Lazy;

public interface Logger {
    Lazy<Level> getLevel();

    void log(Level level, String message, Throwable throwable);

    public enum Level {
        VERBOSE,
        DEBUG,
        WARNING,
        ERROR,
        NONE
    }
}
