package app.squadron.handlers;

import r.a.m.d.d;

/**
 * Consumer that prints any received Throwable; a non-Throwable value fails the cast.
 */
public final class ErrorLogConsumer<T> implements d {
    public static final ErrorLogConsumer<Object> INSTANCE = new ErrorLogConsumer<>();

    @Override
    public void accept (Object o) {
        ((Throwable) o).printStackTrace();
    }
}
