/*
 * One cart entry of a history row, pairing a car string with a subscription string.
 */
package app.squadron.Network.response

data class SubscriptionsHistoryCart(
    val car: String,
    val subscription: String,
)
