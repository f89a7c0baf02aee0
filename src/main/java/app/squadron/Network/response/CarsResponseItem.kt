/*
 * Gson-mapped vehicle record whose display strings prefer values from the options list over the
 * top-level manufacturer and model fields. Both getters recompute on every access, and model text
 * always passes through AssetReader.normalizeModel.
 */
package app.squadron.Network.response

import app.database.AssetReader
import com.google.gson.annotations.SerializedName

data class CarsResponseItem(
    @SerializedName("vehicle_id")
    val vehicleId: String,

    @SerializedName("device_id")
    val deviceId: String,

    val manufacturer: String = "",

    val model: String = "",

    val vin: String,

    @SerializedName("sts_number")
    val stsNumber: String? = null,

    @SerializedName("plate_number")
    val plateNumber: String? = null,

    val options: List<CarResponseOption> = emptyList(),

    @SerializedName("tcu_activation_date")
    val tcuActivationDate: String? = null
) {
    private fun getManufacturerInner(): String {
        // The first option named exactly "manufacturer" wins; with no match, the top-level field
        // is used.
        return options.firstOrNull { it.name == "manufacturer" }?.value ?: manufacturer
    }

    private fun getModelInner(): String {
        // The !! throws if normalizeModel returns null.
        return AssetReader.normalizeModel(options.firstOrNull { it.name == "model" }?.value ?: model)!!
    }

    val manufacturerString: String get() {
        val first = getManufacturerInner()
        return getModelInner().let {
            // For example, manufacturer "X" and model "Y" give "X Y", while a blank model leaves
            // just "X".
            if (it.isNotBlank()) "$first ${it}" else first
        }
    }

    val modelString: String get() {
        return getModelInner().let {
            // A blank model falls back to the manufacturer, so the result is blank only when both
            // are blank.
            it.ifBlank {
                val manufact = getManufacturerInner()
                manufact.ifBlank { "" }
            }
        }
    }
}
