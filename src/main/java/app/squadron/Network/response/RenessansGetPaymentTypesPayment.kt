/*
 * One bill or payment stage from the payment-types reply; the JSON keys are capitalized, so each
 * field is mapped by SerializedName and kept as a raw string.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansGetPaymentTypesPayment(
        @SerializedName(value = "Sum")
        val sum: String,
        @SerializedName(value = "SumPayment")
        val sumPayment: String,
        @SerializedName(value = "Stage")
        val stage: String,
        @SerializedName(value = "Date")
        val date: String
)
