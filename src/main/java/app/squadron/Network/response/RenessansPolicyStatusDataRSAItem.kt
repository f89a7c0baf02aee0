/*
 * One party's status entry. Because id has no SerializedName, Gson reads it from the JSON key "id"
 * unchanged. Only detail is optional.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansPolicyStatusDataRSAItem(
    @SerializedName("NotAvalaible")
    val notAvailable: Int,
    @SerializedName("OtherInformation")
    val otherInformation: Int,
    val id: String,
    @SerializedName("Detail")
    val detail: String? = null,
    @SerializedName("Upload")
    val upload: Int
)
