/*
 * Holds one diagnostic trouble code as parsed by Gson, with empty or zero defaults for absent
 * fields, and turns its maturity letters into localized labels through a map from letter to string
 * resource.
 */
package app.squadron.Network.response

import android.content.Context
import app.squadron.isuzu.R
import com.google.gson.annotations.SerializedName

data class DiagnosticsDtc(
        @SerializedName("dtc_code")
        val dtcCode: String = "",
        @SerializedName("dtc_description")
        val dtcDescription: String = "",
        val ftb: Int = 0,
        @SerializedName("ftb_description")
        val ftbDescription: String = "",
        val status: Int = 0,
        val maturity: String = "",
        val severity: Int = 0
) {

    // виды maturity статуса
    private val maturityTypes = mapOf('A' to R.string.diagnostics_maturity_active,
            'P' to R.string.diagnostics_maturity_pending,
            'C' to R.string.diagnostics_maturity_confirmed,
            'S' to R.string.diagnostics_maturity_permanent,
            'H' to R.string.diagnostics_maturity_historic)

    // признак критической ошибки
    fun isCritical(): Boolean {
        return severity == 1
    }

    // признак наличия статуса Historic (исторические ошибки)
    fun isHistorical(): Boolean {
        // Checks every character, so a combined maturity such as "AH" still counts as historic.
        return maturity.toCharArray().contains('H')
    }

    // расшифровка значения maturity статуса
    fun getMaturityDescriptions(context: Context): String {
        // Unknown letters are filtered out before lookup, so the error branch is never reached;
        // "AXC" yields the active and confirmed labels joined by ", ", and an empty maturity
        // yields an empty string.
        return maturity.toCharArray().filter { s ->
            s in maturityTypes.keys
        }.joinToString { s ->
            context.getString(maturityTypes[s] ?: error(""))
        }
    }
}
