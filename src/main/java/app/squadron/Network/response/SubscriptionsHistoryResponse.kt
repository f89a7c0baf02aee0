/*
 * Top-level subscription history reply; Gson fills the list from the JSON "rows" array.
 */
package app.squadron.Network.response

data class SubscriptionsHistoryResponse(
    val rows: List<SubscriptionsHistoryRow>,
)
