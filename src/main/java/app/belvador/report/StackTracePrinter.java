package app.belvador.report;

/**
 * Shared consumer that only prints the stack trace.
 */
public final class StackTracePrinter<T> implements r.a.m.d.d {
    public static final StackTracePrinter INSTANCE = new StackTracePrinter();

    @Override
    public void accept(Object error) {
        ((Throwable) error).printStackTrace();
    }
}
