/*
 * Successful reply to a payment URL request: Gson fills success from the JSON key result, with
 * data and message beside it.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansGetPaymentUrlSuccessResponse(
    @SerializedName("result") val success: Boolean,
    val data: RenessansGetPaymentUrlData,
    override val message: String
) : RenessansGetPaymentUrlResponse
