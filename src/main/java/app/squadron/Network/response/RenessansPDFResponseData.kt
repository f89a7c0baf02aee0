/*
 * Payload of a successful PDF reply: a status from result and content from return.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansPDFResponseData(
    @SerializedName("result") val status: Boolean,
    @SerializedName("return") val content: String
)
