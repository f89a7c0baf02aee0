/*
 * RxJava repeatWhen/retryWhen-shaped handler that returns the incoming Flowable delayed by three
 * seconds, so each new attempt waits that long.
 */
package app.obrodex.flow;

import java.util.concurrent.TimeUnit;

public final class AwaitResult3s<T, R> implements io.reactivex.rxjava3.functions.Function<io.reactivex.rxjava3.core.Flowable<Object>, org.reactivestreams.Publisher<?>> {
    public static final AwaitResult3s INSTANCE = new AwaitResult3s();

    @Override
    public org.reactivestreams.Publisher<?> apply(io.reactivex.rxjava3.core.Flowable<Object> source) {
        // This overload delays items and completion; an error from the source passes through at
        // once.
        return ((io.reactivex.rxjava3.core.Flowable) source).delay(3L, TimeUnit.SECONDS);
    }
}
