/*
 * RxJava filter that lets a CommandResult through only once it reports completion; the stateless
 * shared INSTANCE can be reused by any stream.
 */
package app.squadron.handlers;

import app.squadron.models.CommandResult;

import io.reactivex.rxjava3.functions.Predicate;

public final class CompletedCommandPredicate<T> implements Predicate {
    public static final CompletedCommandPredicate INSTANCE = new CompletedCommandPredicate<>();

    @Override
    public boolean test(Object commandResult) {
        // The cast throws ClassCastException if anything other than a CommandResult reaches the
        // filter.
        return ((CommandResult) commandResult).isCompleted();
    }
}
