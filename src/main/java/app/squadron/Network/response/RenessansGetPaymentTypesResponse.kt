/*
 * Envelope of the payment-types reply; the JSON key "result" fills success, and data holds the
 * bills, payments and acquirings.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansGetPaymentTypesResponse(
        @SerializedName("result")
        val success: Boolean,
        val data: RenessansGetPaymentTypesData,
        val message: String
)
