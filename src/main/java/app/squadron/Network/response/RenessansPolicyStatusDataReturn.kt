/*
 * Inner "return" object of a status reply: the status text, plus the user message taken from
 * "UserMessage".
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansPolicyStatusDataReturn(
    @SerializedName("Status")
    val status: String? = null,
    @SerializedName("UserMessage")
    val message: String = ""
)
