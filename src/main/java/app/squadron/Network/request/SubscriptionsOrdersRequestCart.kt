/*
 * One cart entry that pairs a car string with a subscription string.
 */
package app.squadron.Network.request

data class SubscriptionsOrdersRequestCart(
    val car: String,
    val subscription: String
)
