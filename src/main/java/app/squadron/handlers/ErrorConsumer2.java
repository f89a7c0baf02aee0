/*
 * Shared RxJava error consumer, reached through INSTANCE, that casts each value to Throwable and
 * prints its stack trace.
 */
package app.squadron.handlers;

import io.reactivex.rxjava3.functions.Consumer;

public final class ErrorConsumer2<T> implements Consumer {

    public static final ErrorConsumer2 INSTANCE = new ErrorConsumer2();

    @Override
    public final void accept(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
