/*
 * Gson-mapped pair of identifiers read from the command_id and tcu_command_id keys.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class CommonStartCommandResponse(
    @SerializedName("command_id")
    val commandId: String,

    @SerializedName("tcu_command_id")
    val tcuCommandId: String
)
