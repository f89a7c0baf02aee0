/*
 * Holds a vehicle command's status as mapped by Gson; each field defaults to empty or zero.
 */
package app.squadron.models

import com.google.gson.annotations.SerializedName

data class CommandResult(
    @SerializedName("command_id") val commandId: String = "",
    @SerializedName("tcu_command_id") val tcuCommandId: Int = 0,
    @SerializedName("command_type") val commandType: String = "",
    @SerializedName("command_state") val commandState: String = "",
    @SerializedName("vehicle_id") val vehicleId: String = "",
    @SerializedName("fail_reason") val failReason: String = ""
) {
    /**
     * Exact, case-sensitive match, so any other state, empty included, is neither completed nor
     * failed.
     */
    val isCompleted: Boolean get() = commandState == "Completed"
    val isFailed: Boolean get() = commandState == "Failed"
}
