/*
 * One payment option: the JSON keys Name and Details map to lowercase properties.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansPaymentType(
    val id: String,
    @SerializedName("Name") val name: String,
    @SerializedName("Details") val details: String
)
