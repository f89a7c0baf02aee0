/*
 * Checks each CommandResult passing through an RxJava chain. A completed result is returned
 * unchanged; any other throws a CalibrationException carrying its fail reason, which the chain
 * delivers as an error.
 */
package app.squadron.handlers;

import app.squadron.models.CommandResult;
import app.squadron.ui.CalibrationScreen;

import io.reactivex.rxjava3.functions.Function;

public final class CommandResultChecker<T, R> implements Function {
    public static final CommandResultChecker INSTANCE = new CommandResultChecker<>();

    public CommandResultChecker() {
    }

    @Override
    public Object apply(Object obj) throws CalibrationScreen.CalibrationException {
        CommandResult result = (CommandResult) obj;
        if (result.isCompleted()) {
            return result;
        }
        throw new CalibrationScreen.CalibrationException(result.getFailReason());
    }
}
