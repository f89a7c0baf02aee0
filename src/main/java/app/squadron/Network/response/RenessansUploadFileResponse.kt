/*
 * Upload reply: JSON "result" maps to success, while data and message use their own property names
 * as keys.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansUploadFileResponse(
    @SerializedName("result")
    val success: Boolean,
    val data: RenessansUploadFileResponseData,
    val message: String
)
