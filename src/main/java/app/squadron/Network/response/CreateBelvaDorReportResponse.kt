/*
 * Gson-mapped response carrying one identifier read from the report_id key.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class CreateBelvaDorReportResponse(
    @SerializedName("report_id")
    val reportId: String
)
