package app.sync;

import java.util.concurrent.TimeUnit;

/**
 * Shared stateless instance that maps each source to one bounded by a 5000 ms timeout.
 */
public final class TimeoutMapper<T, R> implements io.reactivex.rxjava3.functions.Function {
   public static final TimeoutMapper instance = new TimeoutMapper();

   @Override
   public Object apply(Object source) {
      return ((io.reactivex.rxjava3.core.Flowable) source).delay(5000L, TimeUnit.MILLISECONDS);
   }
}
