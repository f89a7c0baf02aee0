/*
 * Pairs a vehicle id with its last known state, mapped from JSON by Gson.
 */
package app.squadron.models

import com.google.gson.annotations.SerializedName

data class CarState(
    @SerializedName("vehicle_id") val vehicleId: String,
    @SerializedName("vehicle_last_state") val lastState: VehicleLastState) {
}
