/*
 * Parses a PDF response string for an Rx map step, returning the success shape or, if Gson fails
 * on that, the error shape.
 */
package app.obrodex.flow

import app.squadron.Network.response.RenessansPDFErrorResponse
import app.squadron.Network.response.RenessansPDFResponse
import app.squadron.Network.response.RenessansPDFSuccessResponse
import app.obrodex.format.StringFormatter

object PdfResponseParser : io.reactivex.rxjava3.functions.Function<Any, Any> {

    override fun apply(value: Any): Any {

        val json = value as String
        val gson = StringFormatter.createGson()

        // A failure in the error-shape parse is not caught and escapes from apply.
        return kotlin.runCatching<RenessansPDFResponse?> {

            gson.fromJson(json, RenessansPDFSuccessResponse::class.java)
        }
            .getOrElse {

                gson.fromJson(json, RenessansPDFErrorResponse::class.java)
            } as RenessansPDFResponse
    }
}
