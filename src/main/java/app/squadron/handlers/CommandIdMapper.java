/*
 * RxJava mapping function that turns a start-command response into a Kotlin pair of its command id
 * and the tag fixed at construction.
 */
package app.squadron.handlers;

import app.squadron.Network.response.CommonStartCommandResponse;

import kotlin.TuplesKt;

import io.reactivex.rxjava3.functions.Function;

public final class CommandIdMapper<T, R> implements Function {
    public final String tag;

    public CommandIdMapper(String tag) {
        this.tag = tag;
    }

    @Override
    public Object apply(Object obj) {
        return TuplesKt.to(((CommonStartCommandResponse)obj).getCommandId(), tag);
    }
}
