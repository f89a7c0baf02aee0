/*
 * Failure reply to a create request, exposed through IRenessansCreateResponse; Gson fills success
 * from the JSON key "result".
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansCreateErrorResponse(
        @SerializedName("result")
        override val success: Boolean,
        override val message: String
) : IRenessansCreateResponse
