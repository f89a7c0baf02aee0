/*
 * Holds a single non-null refresh token as a request body.
 */
package app.squadron.Network.request

data class SubscriptionsRefreshTokenRequest(
    val refreshToken: String
)
