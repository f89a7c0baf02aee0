/*
 * Gson-mapped reply that carries only the JSON "action_id" of a saved notification alert.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class SaveNotificationAlertResponse(
    @SerializedName("action_id")
    val actionId: String,
)
