/*
 * Describes one control unit in a diagnostics response together with its trouble codes; only the
 * description is nullable.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class DiagnosticsEcu(
        @SerializedName("ecu_id")
        val ecuId: Int = 0,
        @SerializedName("ecu_description")
        val ecuDescription: String? = "",
        @SerializedName("ecu_code_hex")
        val ecuCodeHex: String = "",
        val dtc: List<DiagnosticsDtc> = emptyList()
)
