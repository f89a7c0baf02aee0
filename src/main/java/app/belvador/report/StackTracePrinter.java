/*
 * Shared stateless Rx error consumer that prints the received Throwable's stack trace and does
 * nothing else.
 */
package app.belvador.report;

public final class StackTracePrinter<T> implements io.reactivex.rxjava3.functions.Consumer {
    public static final StackTracePrinter INSTANCE = new StackTracePrinter();

    @Override
    public void accept(Object error) {
        ((Throwable) error).printStackTrace();
    }
}
