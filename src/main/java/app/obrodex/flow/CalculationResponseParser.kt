/*
 * Turns a raw JSON reply into a result string: a reply that parses as a calculation result gives
 * successResult, a not-finished error gives an empty string, and any other error text is thrown as
 * MessageException.
 */
package app.obrodex.flow

import app.squadron.Network.response.RenessansCalculationErrorResponse
import app.squadron.Network.response.RenessansCalculationResultResponse
import io.reactivex.rxjava3.functions.Function
import app.obrodex.format.StringFormatter

class CalculationResponseParser(
        private val successResult: String) : Function<String, String> {

    override fun apply(json: String): String {
        val gson = StringFormatter.createGson()
        return try {
            gson.fromJson(json, RenessansCalculationResultResponse::class.java)
            successResult
        } catch (e: Throwable) {
            // Runs only when the result parse throws; if the error parse also fails, that
            // exception leaves apply.
            val parsedResponse = gson.fromJson(json, RenessansCalculationErrorResponse::class.java)
            if (parsedResponse.data.contains("Расчет не окончен")) {
                ""
            } else {
                throw MessageException(parsedResponse.data)
            }
        }
    }
}
