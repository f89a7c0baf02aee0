/*
 * Transaction details inside a history row; completedAt is kept as a raw string and is not parsed.
 */
package app.squadron.Network.response

data class SubscriptionsHistoryTransaction(
    val type: String,
    val completedAt: String,
)
