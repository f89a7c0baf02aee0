package app.squadron.handlers;

import java.util.concurrent.TimeUnit;

import r.a.m.b.d;
import r.a.m.d.e_2;

/**
 * Mapping function that adds a 5-second timeout to each object it receives.
 */
public final class TimeoutMapper<T, R> implements e_2 {
  public static final TimeoutMapper INSTANCE = new TimeoutMapper<>();

  @Override
  public Object apply(Object obj) {
    return ((d) obj).e(5L, TimeUnit.SECONDS);
  }
}
