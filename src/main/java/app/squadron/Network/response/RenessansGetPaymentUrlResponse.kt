/*
 * Common type for payment URL replies, exposing only the message.
 */
package app.squadron.Network.response

interface RenessansGetPaymentUrlResponse {
    val message: String
}
