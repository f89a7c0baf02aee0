package app.squadron.handlers;

import java.util.concurrent.TimeUnit;

import r.a.m.b.d;
import r.a.m.d.e_2;

/**
 * Stateless function that waits on the source's result with a 5 second limit.
 */
public final class ResultAwaiter<T, R> implements e_2 {
    public static final ResultAwaiter INSTANCE = new ResultAwaiter<>();

    @Override
    public Object apply(Object source) {
        return ((d)source).e(5L, TimeUnit.SECONDS);
    }
}
