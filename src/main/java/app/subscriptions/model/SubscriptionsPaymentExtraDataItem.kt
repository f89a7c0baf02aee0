/*
 * One payment line item. Gson writes it with the single-letter keys below, and the quantity and
 * vat fields have defaults.
 */
package app.subscriptions.model

import com.google.gson.annotations.SerializedName

data class SubscriptionsPaymentExtraDataItem(
    @SerializedName("n") val name: String,
    @SerializedName("p") val price: String,
    @SerializedName("q") val count: String = "1",
    @SerializedName("t") val vat: String = "1106",
)
