/*
 * One row of a diagnostics report list, where snake_case JSON keys map to camelCase properties and
 * report state defaults to 2 rather than zero.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class DiagnosticsListItem(

        @SerializedName("report_id")
        val reportId: String = "",
        @SerializedName("report_datetime")
        val reportDateTime: String = "",
        @SerializedName("report_author")
        val reportAuthor: String = "",
        @SerializedName("vehicle_id")
        val vehicleId: String = "",
        @SerializedName("report_state")
        val reportState: Int = 2,
        @SerializedName("report_state_description")
        val reportStateDescription: String = "",
        val count: Int = 0
)
