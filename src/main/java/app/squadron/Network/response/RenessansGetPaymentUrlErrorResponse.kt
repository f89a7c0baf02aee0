/*
 * Failure reply to a payment URL request; success comes from the JSON key "result".
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansGetPaymentUrlErrorResponse(
    @SerializedName("result")
    val success: Boolean,
    override val message: String
) : RenessansGetPaymentUrlResponse
