/*
 * Reply that carries policy info: the JSON key result fills success, with data and message beside
 * it.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansPolicyInfoResponse(
    @SerializedName("result") val success: Boolean,
    val data: RenessansPolicyInfoResponseData,
    val message: String
)
