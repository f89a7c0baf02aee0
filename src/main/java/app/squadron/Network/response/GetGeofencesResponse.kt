/*
 * Maps one geofence, reading the JSON keys geofence_title and is_active into title and isActive.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class GetGeofencesResponse(
    val id: String,
    @SerializedName("geofence_title")
    val title: String,
    @SerializedName("is_active")
    val isActive: Boolean
)
