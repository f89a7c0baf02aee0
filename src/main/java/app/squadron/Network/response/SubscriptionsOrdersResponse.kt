/*
 * Orders reply that keeps only the JSON "_id" field, which Gson maps to id.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class SubscriptionsOrdersResponse(
    @SerializedName("_id")
    val id: String,
)
