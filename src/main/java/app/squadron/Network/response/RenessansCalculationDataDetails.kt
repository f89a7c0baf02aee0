/*
 * Holds a calculation's formula and its coefficient list, which Gson reads from the capitalized
 * "Formula" and "Coefficient" JSON keys.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansCalculationDataDetails(
    @SerializedName("Formula")
	val formula: String,
	@SerializedName("Coefficient")
	val coefficients: List<RenessansCalculationCoefficient>,
)
