/*
 * Makes-and-models reply: the JSON key result fills success, and data lists each make with its
 * models.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansCarMarksAndModelsResponse(
    @SerializedName("result") val success: Boolean = false,
    val data: List<RenessansCarMarks> = emptyList(),
)
