/*
 * Successful calculation reply: the JSON key result fills success, and data holds the parsed
 * RenessansCalculationData.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansCalculationResultResponse(
    @SerializedName("result") override val success: Boolean,
    override val data: RenessansCalculationData,
    override val message: String,
) : RenessansBaseCalculationResult
