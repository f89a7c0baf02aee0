/*
 * Turns a raw create-response string into the success or the error response type, trying the
 * success shape first.
 */
package app.obrodex.flow

import app.squadron.Network.response.IRenessansCreateResponse
import app.squadron.Network.response.RenessansCreateErrorResponse
import app.squadron.Network.response.RenessansCreateResponse
import app.obrodex.format.StringFormatter
import io.reactivex.rxjava3.functions.Function

object CreateResponseParser : Function<String, IRenessansCreateResponse> {
    override fun apply(t: String): IRenessansCreateResponse {
        val gson = StringFormatter.createGson()
        // Gson throws only when the JSON conflicts with the target type, so the error type is
        // tried only then. If that parse also fails, the exception propagates to the caller's
        // error path.
        return try {
            com.google.gson.internal.Primitives.wrap(RenessansCreateResponse::class.java)
                .cast(gson.fromJson(t, RenessansCreateResponse::class.java))
        } catch (e: Throwable) {
            com.google.gson.internal.Primitives.wrap(RenessansCreateErrorResponse::class.java)
                .cast(gson.fromJson(t, RenessansCreateErrorResponse::class.java))
        }
    }
}
