/*
 * Error consumer for RxJava subscriptions that prints each received Throwable's stack trace to
 * standard error.
 */
package app.obrodex.flow;

public final class ErrorLoggerA<T> implements io.reactivex.rxjava3.functions.Consumer {
    public static final ErrorLoggerA INSTANCE = new ErrorLoggerA();

    @Override
    public final void accept(Object throwable) {
        ((Throwable) throwable).printStackTrace();
    }
}
