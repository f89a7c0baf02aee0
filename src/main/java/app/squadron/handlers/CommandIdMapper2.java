/*
 * RxJava map function, shared through INSTANCE, that turns each CommonStartCommandResponse it
 * receives into that response's command id.
 */
package app.squadron.handlers;

import app.squadron.Network.response.CommonStartCommandResponse;

import io.reactivex.rxjava3.functions.Function;

public final class CommandIdMapper2<T, R> implements Function {

    public static final CommandIdMapper2 INSTANCE = new CommandIdMapper2();

    @Override
    public final Object apply(Object obj) {
        // Input of any other type throws ClassCastException at this cast.
        return ((CommonStartCommandResponse) obj).getCommandId();
    }
}
