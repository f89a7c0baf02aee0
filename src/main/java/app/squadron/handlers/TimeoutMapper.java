package app.squadron.handlers;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.Function;

/**
 * Mapping function that adds a 5-second timeout to each object it receives.
 */
public final class TimeoutMapper<T, R> implements Function {
  public static final TimeoutMapper INSTANCE = new TimeoutMapper<>();

  @Override
  public Object apply(Object obj) {
    return ((Flowable) obj).delay(5L, TimeUnit.SECONDS);
  }
}
