/*
 * Successful PDF reply that wraps its payload: message defaults to empty when the object is built
 * in Kotlin.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansPDFSuccessResponse(
    @SerializedName("result") override val success: Boolean,
    val data: RenessansPDFResponseData,
    override val message: String = ""
) : RenessansPDFResponse
