/*
 * RxJava error consumer that prints the stack trace of the Throwable it receives. It keeps no
 * state, so one INSTANCE serves all callers.
 */
package app.squadron.handlers;

import io.reactivex.rxjava3.functions.Consumer;

public final class ErrorLogConsumer<T> implements Consumer {
    public static final ErrorLogConsumer<Object> INSTANCE = new ErrorLogConsumer<>();

    @Override
    public void accept (Object o) {
        ((Throwable) o).printStackTrace();
    }
}
