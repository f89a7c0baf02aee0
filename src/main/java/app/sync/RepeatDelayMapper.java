/*
 * Receives the Flowable of completion signals that repeatWhen supplies, which must be a Flowable,
 * and delays each signal by 5000 ms, which postpones the resubscription.
 */
package app.sync;

import java.util.concurrent.TimeUnit;

/**
 * Shared stateless instance for repeatWhen: each repeat of the poll starts 5000 ms after the
 * previous answer.
 */
public final class RepeatDelayMapper<T, R> implements io.reactivex.rxjava3.functions.Function {
   public static final RepeatDelayMapper instance = new RepeatDelayMapper();

   @Override
   public Object apply(Object source) {
      return ((io.reactivex.rxjava3.core.Flowable) source).delay(5000L, TimeUnit.MILLISECONDS);
   }
}
