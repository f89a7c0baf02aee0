/*
 * Error reply: the JSON key result fills success, data and message keep their names, and
 * temporaryFailure defaults to false.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansCalculationErrorResponse(
    @SerializedName("result") override val success: Boolean,
    override val data: String,
    override val message: String,
    val temporaryFailure: Boolean = false,
) : RenessansBaseCalculationResult
