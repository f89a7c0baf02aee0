package app.belvador.report;

import java.util.concurrent.TimeUnit;

/**
 * Stateless mapper shared through INSTANCE.
 */
public final class TimeoutMapper<T, R> implements io.reactivex.rxjava3.functions.Function {
    public static final TimeoutMapper INSTANCE = new TimeoutMapper();

    @Override
    public Object apply(Object source) {
        // Applies a three-second argument to each source it maps.
        return ((io.reactivex.rxjava3.core.Flowable) source).delay(3L, TimeUnit.SECONDS);
    }
}
