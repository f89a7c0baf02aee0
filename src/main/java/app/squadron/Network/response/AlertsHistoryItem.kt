/*
 * Gson-mapped record of one history entry; snake_case keys map the vehicle and plate fields, and
 * position, address, body and plate may be null.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class AlertsHistoryItem(
    @SerializedName("vehicle_id")
    val vehicleId: String,

    @SerializedName("plate_number")
    val plateNumber: String? = null,

    val date: String,

    val position: List<Double>? = null,

    val address: String? = null,

    val title: String,

    val body: String? = null
)
