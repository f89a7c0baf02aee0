/*
 * Holds a login and a password as one request object; both must be non-null.
 */
package app.squadron.Network.request

data class SubscriptionsLoginRequest(
    val login: String,
    val password: String
)
