package app.squadron.handlers;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.Function;

/**
 * Maps each value to its e(5, SECONDS) call, which puts a five-second limit on every value.
 */
public final class TimeoutFunction<T, R> implements Function {
    public static final TimeoutFunction INSTANCE = new TimeoutFunction<>();

    @Override
    public Object apply(Object obj) {
        return ((Flowable) obj).delay(5L, TimeUnit.SECONDS);
    }
}
