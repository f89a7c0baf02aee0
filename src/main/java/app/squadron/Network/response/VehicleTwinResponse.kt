/*
 * Reads one required tcuProfileId, taken from the JSON key tcu_profile_id.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class VehicleTwinResponse(
    @SerializedName("tcu_profile_id")
    val tcuProfileId: Long
)
