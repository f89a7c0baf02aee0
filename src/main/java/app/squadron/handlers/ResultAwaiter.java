/*
 * Stateless RxJava function, shared through INSTANCE, that delays each emission of a given
 * Flowable by five seconds.
 */
package app.squadron.handlers;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.Function;

public final class ResultAwaiter<T, R> implements Function {
    public static final ResultAwaiter INSTANCE = new ResultAwaiter<>();

    @Override
    public Object apply(Object source) {
        return ((Flowable)source).delay(5L, TimeUnit.SECONDS);
    }
}
