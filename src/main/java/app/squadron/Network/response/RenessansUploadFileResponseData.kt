/*
 * Inner upload payload: "result" becomes the Boolean status, and "return" becomes the String
 * result.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansUploadFileResponseData(
    @SerializedName("result")
    val status: Boolean,
    @SerializedName("return")
    val result: String
)
