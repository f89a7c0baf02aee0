/*
 * Pairs a report's trouble-code record id with the code, both required.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class DiagnosticsReportDTC(

        @SerializedName("report_dtc_id")
        val id: String,
        @SerializedName("dtc_code")
        val code: String
)
