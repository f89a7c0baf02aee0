/*
 * Payload of a failed PDF reply: a status from result plus its message.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansPDFResponseErrorData(
    @SerializedName("result") val status: Boolean,
    val message: String
)
