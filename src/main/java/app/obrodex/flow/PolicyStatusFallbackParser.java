/*
 * Parses a raw policy-status JSON body into an IRenessansGetPolicyStatusResponse, giving the
 * success type when Gson can read it and the error type otherwise; both parses use the Gson
 * instance StringFormatter creates.
 */
package app.obrodex.flow;

import app.squadron.Network.response.IRenessansGetPolicyStatusResponse;
import app.squadron.Network.response.RenessansGetPolicyStatusErrorResponse;
import app.squadron.Network.response.RenessansGetPolicyStatusResponse;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import app.obrodex.format.StringFormatter;

public final class PolicyStatusFallbackParser<T, R> implements io.reactivex.rxjava3.functions.Function {
    public static final PolicyStatusFallbackParser INSTANCE = new PolicyStatusFallbackParser();

    // Parses a status response, falling back to the error response shape.
    @Override
    public Object apply(Object json) {
        String text = (String) json;
        IRenessansGetPolicyStatusResponse iRenessansGetPolicyStatusResponse;
        Gson gson = StringFormatter.createGson();
        try {
            // Gson fills absent fields with defaults, so the fallback runs only when this parse
            // throws, for example on malformed JSON or a field whose JSON type does not match.
            iRenessansGetPolicyStatusResponse = (IRenessansGetPolicyStatusResponse) com.google.gson.internal.Primitives.wrap(RenessansGetPolicyStatusResponse.class).cast(gson.fromJson(text, (Type) RenessansGetPolicyStatusResponse.class));
        } catch (Throwable th) {
            // A failure here is not caught and reaches the caller.
            iRenessansGetPolicyStatusResponse = (IRenessansGetPolicyStatusResponse) com.google.gson.internal.Primitives.wrap(RenessansGetPolicyStatusErrorResponse.class).cast(gson.fromJson(text, (Type) RenessansGetPolicyStatusErrorResponse.class));
        }
        return iRenessansGetPolicyStatusResponse;
    }
}
