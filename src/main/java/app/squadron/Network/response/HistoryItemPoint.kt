/*
 * Holds one longitude/latitude pair of a state's track.
 */
package app.squadron.Network.response

import java.math.BigDecimal

data class HistoryItemPoint(
    val longitude: BigDecimal,
    val latitude: BigDecimal
)
