package app.squadron.handlers;

import app.squadron.models.CommandResult;

import r.a.m.d.f;

/**
 * Stateless, so one shared INSTANCE is enough; it passes only completed results.
 */
public final class CompletedCommandPredicate<T> implements f {
    public static final CompletedCommandPredicate INSTANCE = new CompletedCommandPredicate<>();

    @Override
    public boolean test(Object commandResult) {
        return ((CommandResult) commandResult).isCompleted();
    }
}
