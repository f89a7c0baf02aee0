/*
 * Converts a policy-status JSON string into an IRenessansGetPolicyStatusResponse: it tries the
 * success class first and, if that parse throws, reads the same text as the error class, with a
 * Gson built by StringFormatter.
 */
package app.obrodex.flow;

import app.squadron.Network.response.IRenessansGetPolicyStatusResponse;
import app.squadron.Network.response.RenessansGetPolicyStatusErrorResponse;
import app.squadron.Network.response.RenessansGetPolicyStatusResponse;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import app.obrodex.format.StringFormatter;

public final class PolicyStatusParser<T, R> implements io.reactivex.rxjava3.functions.Function {
    public static final PolicyStatusParser INSTANCE = new PolicyStatusParser();

    // Parses a status response, falling back to the error response shape.
    @Override
    public Object apply(Object json) {
        String text = (String) json;
        IRenessansGetPolicyStatusResponse iRenessansGetPolicyStatusResponse;
        Gson gson = StringFormatter.createGson();
        try {
            // Gson returns null for a null string, so a null body yields null here rather than the
            // fallback.
            iRenessansGetPolicyStatusResponse = (IRenessansGetPolicyStatusResponse) com.google.gson.internal.Primitives.wrap(RenessansGetPolicyStatusResponse.class).cast(gson.fromJson(text, (Type) RenessansGetPolicyStatusResponse.class));
        } catch (Throwable th) {
            // Any Throwable from the first attempt selects this branch; an exception thrown here
            // propagates out of apply.
            iRenessansGetPolicyStatusResponse = (IRenessansGetPolicyStatusResponse) com.google.gson.internal.Primitives.wrap(RenessansGetPolicyStatusErrorResponse.class).cast(gson.fromJson(text, (Type) RenessansGetPolicyStatusErrorResponse.class));
        }
        return iRenessansGetPolicyStatusResponse;
    }
}
