/*
 * Maps a diagnostics report's snake_case JSON to report metadata and ecu entries.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so an argument-free instance has empty strings, an empty ecu list
 * and report state 2.
 */
data class DiagnosticsDetailsResponse(
    @SerializedName("report_id") val reportId: String = "",
    @SerializedName("report_datetime") val reportDateTime: String = "",
    @SerializedName("report_author") val reportAuthor: String = "",
    @SerializedName("vehicle_id") val vehicleId: String = "",
    @SerializedName("report_state") val reportState: Int = 2,
    @SerializedName("report_state_description") val reportStateDescription: String = "",
    val ecu: List<DiagnosticsEcu> = emptyList(),
)
