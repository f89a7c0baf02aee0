/*
 * Gson model of a policy-info reply: JSON "result" maps to the Boolean status, and "return" maps
 * to the nested result object.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansPolicyInfoResponseData(
    @SerializedName("result")
    val status : Boolean,
    @SerializedName("return")
    val result: RenessansPolicyInfoResponseResult
)
