/*
 * Location of a state's start or end: coordinates plus optional address text.
 */
package app.squadron.Network.response

import java.math.BigDecimal

data class HistoryItemAddress(
    val longitude: BigDecimal,
    val latitude: BigDecimal,
    val address: String? = null
) {
    val isNotEmpty: Boolean
        get() = longitude != BigDecimal.ZERO && latitude != BigDecimal.ZERO
}
