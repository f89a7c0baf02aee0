/*
 * One KBM row from the JSON keys Name, Class and CodeRSA; CodeRSA is read into the property
 * coreRSA.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class RenessansCalculationKBM(
    @SerializedName("Name") val name: String,
    @SerializedName("Class") val className: String,
    @SerializedName("CodeRSA") val coreRSA: String,
)
