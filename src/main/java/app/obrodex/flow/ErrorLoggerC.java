package app.obrodex.flow;

/**
 * Stateless error handler shared through INSTANCE.
 */
public final class ErrorLoggerC<T> implements r.a.m.d.d {
    public static final ErrorLoggerC INSTANCE = new ErrorLoggerC();

    /**
     * Prints the stack trace only, then swallows the error.
     */
    @Override
    public final void accept(Object throwable) {
        ((Throwable) throwable).printStackTrace();
    }
}
