/*
 * One risk-table row read from the JSON keys Risk, SumOfRisk, PremiumOfRisk and SupplementOfRisk,
 * all kept as strings.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansCalculationTableOfRisks(
    @SerializedName("Risk") val risk: String,
    @SerializedName("SumOfRisk") val sumOfRisk: String,
    @SerializedName("PremiumOfRisk") val premiumOfRisk: String,
    @SerializedName("SupplementOfRisk") val supplementOfRisk: String,
)
