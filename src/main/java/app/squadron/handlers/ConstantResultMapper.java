package app.squadron.handlers;

import app.squadron.models.CommandResult;

import r.a.m.d.e_2;

/**
 * Maps any command result to the same string given at construction; the result is cast but not
 * read.
 */
public final class ConstantResultMapper<T, R> implements e_2 {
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
