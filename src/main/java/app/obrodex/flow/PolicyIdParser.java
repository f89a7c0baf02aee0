/*
 * Turns a raw JSON body from policy creation into the policy id, trying the success shape first
 * and the error shape second, with the Gson instance built by StringFormatter.
 */
package app.obrodex.flow;

import app.squadron.Network.response.RenessansCreateErrorResponse;
import app.squadron.Network.response.RenessansCreateResponse;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import app.obrodex.format.StringFormatter;

public final class PolicyIdParser<T, R> implements io.reactivex.rxjava3.functions.Function {
    public static final PolicyIdParser INSTANCE = new PolicyIdParser();

    // Reads the policy id; if the body is not a success response, throws the error body's message.
    @Override
    public Object apply(Object json) throws MessageException {
        String text = (String) json;
        Gson gson = StringFormatter.createGson();
        // Any Throwable in the first attempt, whether from parsing or from reading data, leads to
        // the error-shape parse.
        try {
            // Primitives.wrap leaves a non-primitive class unchanged, so this is a plain checked
            // cast of the parsed object.
            return ((RenessansCreateResponse) com.google.gson.internal.Primitives.wrap(RenessansCreateResponse.class).cast(gson.fromJson(text, (Type) RenessansCreateResponse.class))).getData().getPolicyId();
        } catch (Throwable th) {
            // If this second parse also fails, that exception leaves apply instead of a
            // MessageException.
            throw new MessageException(((RenessansCreateErrorResponse) com.google.gson.internal.Primitives.wrap(RenessansCreateErrorResponse.class).cast(gson.fromJson(text, (Type) RenessansCreateErrorResponse.class))).getMessage());
        }
    }
}
