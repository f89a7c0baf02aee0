package app.obrodex.flow;

import java.util.concurrent.TimeUnit;

/**
 * Shared stateless function; INSTANCE is the only instance created here.
 */
public final class AwaitResultA<T, R> implements io.reactivex.rxjava3.functions.Function<io.reactivex.rxjava3.core.Flowable<Object>, org.reactivestreams.Publisher<?>> {
    public static final AwaitResultA INSTANCE = new AwaitResultA();

    @Override
    public org.reactivestreams.Publisher<?> apply(io.reactivex.rxjava3.core.Flowable<Object> source) {
        // Each repeat of the poll starts five seconds after the previous answer.
        return ((io.reactivex.rxjava3.core.Flowable) source).delay(5L, TimeUnit.SECONDS);
    }
}
