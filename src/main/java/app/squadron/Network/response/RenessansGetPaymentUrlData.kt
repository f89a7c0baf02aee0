/*
 * Payload of a payment URL reply, holding just the URL.
 */
package app.squadron.Network.response

data class RenessansGetPaymentUrlData(
    val url: String
)
