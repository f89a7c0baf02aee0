/*
 * Models a calculate reply whose JSON "result" key fills success, carrying a list of calculations
 * and a message.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansCalculateResponse(
	@SerializedName("result")
	val success: Boolean,
	val data: List<RenessansCalculation>,
	val message: String
)
