/*
 * Carries a vehicle's identifying details; only vehicleId is required, and SerializedName maps
 * snake_case JSON keys such as plate_number onto the camelCase properties.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class VehicleInfoResponse(
    @SerializedName("vehicle_id")
    val vehicleId: String,
    val manufacturer: String? = null,
    val model: String? = null,
    val vin: String? = null,
    @SerializedName("plate_number")
    val plateNumber: String? = null,
    @SerializedName("sts_number")
    val stsNumber: String? = null,
)
