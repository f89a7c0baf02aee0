/*
 * Groups per-party status entries under the JSON keys "Inshurer", "Owner", "Car" and "Driver".
 * Only "Driver" arrives as a list. Every field may be null.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansPolicyStatusDataRSA(
    @SerializedName("Inshurer")
    val insurer: RenessansPolicyStatusDataRSAItem? = null,
    @SerializedName("Owner")
    val owner: RenessansPolicyStatusDataRSAItem? = null,
    @SerializedName("Car")
    val car: RenessansPolicyStatusDataRSAItem? = null,
    @SerializedName("Driver")
    val driver: List<RenessansPolicyStatusDataRSAItem>? = null,
)
