/*
 * One history record: Gson maps JSON "_id" to id and builds the nested transaction and cart
 * objects, with cost and state read as they are.
 */
package app.squadron.Network.response

import com.google.gson.annotations.SerializedName

data class SubscriptionsHistoryRow(
    @SerializedName("_id")
    val id: String,
    val transaction: SubscriptionsHistoryTransaction,
    val cart: List<SubscriptionsHistoryCart>,
    val cost: Int,
    val state: String,
)
