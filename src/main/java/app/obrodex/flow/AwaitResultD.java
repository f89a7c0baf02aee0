package app.obrodex.flow;

import java.util.concurrent.TimeUnit;

/**
 * Stateless function shared through INSTANCE.
 */
public final class AwaitResultD<T, R> implements r.a.m.d.e_2 {
    public static final AwaitResultD INSTANCE = new AwaitResultD();

    @Override
    public Object apply(Object source) {
        // Waits up to 5 seconds via e on the source.
        return ((r.a.m.b.d) source).e(5L, TimeUnit.SECONDS);
    }
}
