/*
 * RxJava mapping function that turns any CommandResult into the one string given to the
 * constructor, so downstream sees a fixed value instead of the command's outcome.
 */
package app.squadron.handlers;

import app.squadron.models.CommandResult;

import io.reactivex.rxjava3.functions.Function;

public final class ConstantResultMapper<T, R> implements Function {
    public final String constantValue;

    /**
     * Return constant value for the result of command
     */
    @Override
    public Object apply(Object result) {
        CommandResult commandResult = (CommandResult) result;

        return constantValue;
    }

    public ConstantResultMapper(String constantValue) {
        this.constantValue = constantValue;
    }
}
