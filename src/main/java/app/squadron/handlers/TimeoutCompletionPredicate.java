/*
 * Stop condition for command polling: a result passes once it has failed or completed, or once the
 * clock is past the owner's deadline in milliseconds. The deadline is checked only when a result
 * arrives.
 */
package app.squadron.handlers;

import app.squadron.models.CommandResult;
import app.squadron.ui.CalibrationScreen;

import io.reactivex.rxjava3.functions.Predicate;

public final class TimeoutCompletionPredicate<T> implements Predicate {
    public final CalibrationScreen.CommandPoller owner;

    public TimeoutCompletionPredicate(CalibrationScreen.CommandPoller outer) {
        owner = outer;
    }

    @Override
    public boolean test(Object o) {
        CommandResult result = (CommandResult) o;
        return result.isFailed() || result.isCompleted() || System.currentTimeMillis() > owner.deadline;
    }
}
