/*
 * An RxJava function that casts its input to a Flowable and returns it delayed by three seconds.
 * Because the type parameters are raw, any input that is not a Flowable fails with
 * ClassCastException.
 */
package app.belvador.report;

import java.util.concurrent.TimeUnit;

/**
 * Stateless mapper shared through INSTANCE.
 */
public final class RepeatDelayMapper<T, R> implements io.reactivex.rxjava3.functions.Function {
    public static final RepeatDelayMapper INSTANCE = new RepeatDelayMapper();

    @Override
    public Object apply(Object source) {
        // Each repeat of the poll starts three seconds after the previous answer.
        return ((io.reactivex.rxjava3.core.Flowable) source).delay(3L, TimeUnit.SECONDS);
    }
}
