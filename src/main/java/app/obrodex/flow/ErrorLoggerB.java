/*
 * RxJava error consumer: prints the stack trace of every Throwable it receives to standard error.
 */
package app.obrodex.flow;

public final class ErrorLoggerB<T> implements io.reactivex.rxjava3.functions.Consumer {
    public static final ErrorLoggerB INSTANCE = new ErrorLoggerB();

    @Override
    public final void accept(Object throwable) {
        ((Throwable) throwable).printStackTrace();
    }
}
