/*
 * Error handler for RxJava streams that writes each received Throwable's stack trace to standard
 * error.
 */
package app.obrodex.flow;

public final class ErrorLoggerC<T> implements io.reactivex.rxjava3.functions.Consumer {
    public static final ErrorLoggerC INSTANCE = new ErrorLoggerC();

    @Override
    public final void accept(Object throwable) {
        ((Throwable) throwable).printStackTrace();
    }
}
