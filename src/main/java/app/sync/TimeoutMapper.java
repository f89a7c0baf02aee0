package app.sync;

import java.util.concurrent.TimeUnit;

/**
 * Shared stateless instance that maps each source to one bounded by a 5000 ms timeout.
 */
public final class TimeoutMapper<T, R> implements r.a.m.d.e_2 {
   public static final TimeoutMapper instance = new TimeoutMapper();

   @Override
   public Object apply(Object source) {
      return ((r.a.m.b.d) source).e(5000L, TimeUnit.MILLISECONDS);
   }
}
