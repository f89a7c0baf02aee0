/*
 * Successful create reply carrying policy data; it shares success and message with the error
 * variant through IRenessansCreateResponse.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansCreateResponse(
        @SerializedName("result")
        override val success: Boolean,
        val data: RenessansCreateResponseData,
        override val message: String
) : IRenessansCreateResponse
