/*
 * Carries one message text, which Gson serializes under the key message_text.
 */
package app.squadron.Network.request

import com.google.gson.annotations.SerializedName

data class UpdateNotificationAlertMessageRequest(
    @SerializedName("message_text") val messageText: String
)
