package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

/**
 * Gson-mapped KBM result; JSON key kbm_done fills calculated, both kept as strings.
 */
data class JalviroKBMResponse(
    @SerializedName("kbm_done") val calculated: String,
    val kbm: String
)
