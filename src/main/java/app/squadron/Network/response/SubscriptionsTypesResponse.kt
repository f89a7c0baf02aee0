/*
 * Describes one subscription type; Gson maps "_id" to id, while the other fields match JSON keys
 * by name, with duration and cost as integers.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class SubscriptionsTypesResponse(
    @SerializedName("_id")
    val id: String,
    val isActive: Boolean,
    val name: String,
    val description: String,
    val subscriptionType: String,
    val duration: Int,
    val cost: Int,
)
