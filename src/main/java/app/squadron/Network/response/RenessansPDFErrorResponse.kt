/*
 * Error reply to a PDF request: message defaults to empty when the object is built in Kotlin.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansPDFErrorResponse(
    @SerializedName("result") override val success: Boolean,
    val data: RenessansPDFResponseErrorData,
    override val message: String = ""
) : RenessansPDFResponse
