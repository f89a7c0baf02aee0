/*
 * Nested policy-info payload: JSON "Number" fills the nullable docNumber, and "Status" fills the
 * status text.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansPolicyInfoResponseResult(
    @SerializedName("Number")
    val docNumber: String? = null,
    @SerializedName("Status")
    val status: String
)
