package app.obrodex.flow;

import java.util.concurrent.TimeUnit;

/**
 * Shared stateless function; INSTANCE is the only instance created here.
 */
public final class AwaitResultA<T, R> implements r.a.m.d.e_2 {
    public static final AwaitResultA INSTANCE = new AwaitResultA();

    @Override
    public Object apply(Object source) {
        // Applies e(5, SECONDS) to the source; the unit is fixed to seconds here.
        return ((r.a.m.b.d) source).e(5L, TimeUnit.SECONDS);
    }
}
