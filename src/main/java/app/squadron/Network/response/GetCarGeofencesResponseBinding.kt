/*
 * Binds one vehicle to a geofence definition and an action, with an integer transition type.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class GetCarGeofencesResponseBinding(
    val id: Int,
    @SerializedName("vehicle_id")
    val vehicleId: String,
    @SerializedName("geofence_def_id")
    val geofenceId: String,
    @SerializedName("action_id")
    val actionId: String,
    @SerializedName("transition_type")
    val transitionType: Int
)
