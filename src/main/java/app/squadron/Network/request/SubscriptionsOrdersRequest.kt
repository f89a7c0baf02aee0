/*
 * Wraps a list of cart entries, each pairing a car with a subscription.
 */
package app.squadron.Network.request

data class SubscriptionsOrdersRequest(
    val cart: List<SubscriptionsOrdersRequestCart>
)
