/*
 * Parses a calculation response string into a result object, trying the success shape first and
 * falling back to the error shape.
 */
package app.obrodex.flow

import app.squadron.Network.response.RenessansBaseCalculationResult
import app.squadron.Network.response.RenessansCalculationErrorResponse
import app.squadron.Network.response.RenessansCalculationResultResponse
import app.obrodex.format.StringFormatter

object CalculationResultParser : io.reactivex.rxjava3.functions.Function<Any, Any> {

    override fun apply(value: Any): Any {

        val json = value as String
        val gson = StringFormatter.createGson()

        // If Gson cannot read the success shape, the error shape is tried; a failure there too is
        // not caught and escapes from apply.
        return kotlin.runCatching<RenessansBaseCalculationResult?> {

            gson.fromJson(json, RenessansCalculationResultResponse::class.java)
        }
            .getOrElse {

                val result = gson.fromJson(json, RenessansCalculationErrorResponse::class.java)

                // An error whose data contains this marker text passes unchanged; every other
                // error result is copied with temporaryFailure set to true.
                if (result.data.contains("Расчет не окончен"))
                {

                    result
                }
                else
                {

                    result.copy(temporaryFailure = true)
                }
            } as RenessansBaseCalculationResult
    }
}
