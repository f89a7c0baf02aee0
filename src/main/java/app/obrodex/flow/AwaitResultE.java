package app.obrodex.flow;

import java.util.concurrent.TimeUnit;

/**
 * Stateless function shared through INSTANCE.
 */
public final class AwaitResultE<T, R> implements io.reactivex.rxjava3.functions.Function<io.reactivex.rxjava3.core.Flowable<Object>, org.reactivestreams.Publisher<?>> {
    public static final AwaitResultE INSTANCE = new AwaitResultE();

    @Override
    public org.reactivestreams.Publisher<?> apply(io.reactivex.rxjava3.core.Flowable<Object> source) {
        // Each repeat of the poll starts five seconds after the previous answer.
        return ((io.reactivex.rxjava3.core.Flowable) source).delay(5L, TimeUnit.SECONDS);
    }
}
