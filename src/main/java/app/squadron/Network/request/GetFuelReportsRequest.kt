/*
 * Holds vehicle ids, a time range that Gson writes as "from" and "to", and an interval defaulting
 * to 1439.
 */
package app.squadron.Network.request

import com.google.gson.annotations.SerializedName

data class GetFuelReportsRequest(
    val vehicleList: List<String>,
    @SerializedName("from") val timeFrom: String,
    @SerializedName("to") val timeTo: String,
    val interval: Int = 1439
)
