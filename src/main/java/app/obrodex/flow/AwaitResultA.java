package app.obrodex.flow;

import java.util.concurrent.TimeUnit;

/**
 * Shared stateless function; INSTANCE is the only instance created here.
 */
public final class AwaitResultA<T, R> implements io.reactivex.rxjava3.functions.Function {
    public static final AwaitResultA INSTANCE = new AwaitResultA();

    @Override
    public Object apply(Object source) {
        // Applies e(5, SECONDS) to the source; the unit is fixed to seconds here.
        return ((io.reactivex.rxjava3.core.Flowable) source).delay(5L, TimeUnit.SECONDS);
    }
}
