package app.squadron.handlers;

import java.util.concurrent.TimeUnit;

import r.a.m.b.d;
import r.a.m.d.e_2;

/**
 * Maps each value to its e(5, SECONDS) call, which puts a five-second limit on every value.
 */
public final class TimeoutFunction<T, R> implements e_2 {
    public static final TimeoutFunction INSTANCE = new TimeoutFunction<>();

    @Override
    public Object apply(Object obj) {
        return ((d) obj).e(5L, TimeUnit.SECONDS);
    }
}
