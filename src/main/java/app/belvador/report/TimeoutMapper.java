package app.belvador.report;

import java.util.concurrent.TimeUnit;

/**
 * Stateless mapper shared through INSTANCE.
 */
public final class TimeoutMapper<T, R> implements r.a.m.d.e_2 {
    public static final TimeoutMapper INSTANCE = new TimeoutMapper();

    @Override
    public Object apply(Object source) {
        // Applies a three-second argument to each source it maps.
        return ((r.a.m.b.d) source).e(3L, TimeUnit.SECONDS);
    }
}
