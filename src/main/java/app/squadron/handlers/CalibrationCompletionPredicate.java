/*
 * A raw RxJava Predicate that casts each item to CommandResult, so any other item type throws
 * ClassCastException. The deadline is an absolute epoch-millisecond value read from the waiter on
 * every test, so moving it later extends the wait.
 */
package app.squadron.handlers;

import app.squadron.models.CommandResult;
import app.squadron.ui.CalibrationScreen;

/**
 * Stops waiting once the command has failed or completed, or once the waiter's deadline has
 * passed, whichever comes first.
 */
public final class CalibrationCompletionPredicate<T> implements io.reactivex.rxjava3.functions.Predicate {
    public final CalibrationScreen.ResultWaiter waiter;

    public CalibrationCompletionPredicate(CalibrationScreen.ResultWaiter resultWaiter) {
        this.waiter = resultWaiter;
    }

    @Override
    public boolean test(Object obj) {
        CommandResult commandResult = (CommandResult) obj;
        return commandResult.isFailed() || commandResult.isCompleted() || System.currentTimeMillis() > this.waiter.deadline;
    }
}
