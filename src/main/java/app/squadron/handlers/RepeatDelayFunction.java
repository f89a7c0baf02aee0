/*
 * A shared, stateless instance that turns the completion signals handed over by repeatWhen into a
 * stream delayed by five seconds. CalibrationScreen polls command states with it.
 */
package app.squadron.handlers;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.Function;

/**
 * For repeatWhen: each repeat of the poll starts five seconds after the previous answer.
 */
public final class RepeatDelayFunction<T, R> implements Function {
    public static final RepeatDelayFunction INSTANCE = new RepeatDelayFunction<>();

    @Override
    public Object apply(Object obj) {
        return ((Flowable) obj).delay(5L, TimeUnit.SECONDS);
    }
}
