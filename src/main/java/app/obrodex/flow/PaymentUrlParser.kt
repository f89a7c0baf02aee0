/*
 * Turns a payment-URL response string into a response object for an Rx map step, trying the
 * success shape first.
 */
package app.obrodex.flow

import app.squadron.Network.response.RenessansGetPaymentUrlErrorResponse
import app.squadron.Network.response.RenessansGetPaymentUrlResponse
import app.squadron.Network.response.RenessansGetPaymentUrlSuccessResponse
import app.obrodex.format.StringFormatter

object PaymentUrlParser : io.reactivex.rxjava3.functions.Function<Any, Any> {

    override fun apply(value: Any): Any {

        val json = value as String
        val gson = StringFormatter.createGson()

        // When Gson cannot read the success shape, the same JSON is read as the error shape; a
        // failure there propagates.
        return kotlin.runCatching<RenessansGetPaymentUrlResponse?> {

            gson.fromJson(json, RenessansGetPaymentUrlSuccessResponse::class.java)
        }
            .getOrElse {

                gson.fromJson(json, RenessansGetPaymentUrlErrorResponse::class.java)
            } as RenessansGetPaymentUrlResponse
    }
}
