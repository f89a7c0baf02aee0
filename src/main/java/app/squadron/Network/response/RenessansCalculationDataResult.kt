/*
 * Holds a parsed calculation result from capitalized JSON keys: a status flag, the premium, the
 * risk table, KBM entries and details, with amounts kept as strings.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansCalculationDataResult(
    @SerializedName("Status") val status: Boolean,
    @SerializedName("Premium") val premium: String,
    @SerializedName("TableOfRisks") val tableOfRisks: List<RenessansCalculationTableOfRisks>,
    @SerializedName("SupplementOfRisk") val supplementOfRisk: String,
    @SerializedName("KBM") val kbm: List<RenessansCalculationKBM>,
    @SerializedName("Details") val details: RenessansCalculationDataDetails,
)
