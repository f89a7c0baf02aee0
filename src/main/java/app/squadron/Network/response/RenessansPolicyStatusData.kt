/*
 * Policy status reply as Gson reads it. Every field is nullable with a null default, so an absent
 * JSON key leaves that field null. "return" carries the user message, and "RSA" carries the
 * per-party breakdown.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansPolicyStatusData(
    @SerializedName("Status")
    val status: String? = null,
    @SerializedName("Upload")
    val upload: Int? = null,
    @SerializedName("return")
    val result: RenessansPolicyStatusDataReturn? = null,
    @SerializedName("RSA")
    val rsa: RenessansPolicyStatusDataRSA? = null,
)
