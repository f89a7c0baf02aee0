/*
 * Stateless consumer, shared through INSTANCE, whose accept ignores every value.
 */
package app.jalviro.callbacks;

public final class NoOpConsumer<T> implements io.reactivex.rxjava3.functions.Consumer {
    public static final NoOpConsumer INSTANCE = new NoOpConsumer();

    // Errors are deliberately ignored.
    @Override
    public void accept(Object error) {
    }
}
