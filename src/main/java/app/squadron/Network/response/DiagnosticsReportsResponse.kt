/*
 * Carries one diagnostics report's id, vehicle id and DTC list, read from the JSON keys in
 * SerializedName.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class DiagnosticsReportsResponse(
    @SerializedName("report_id")
    val reportId: String = "",
    @SerializedName("vehicle_id")
    val vehicleId: String = "",
    @SerializedName("report_dtc")
    val reports: List<DiagnosticsReportDTC> = listOf()
)
