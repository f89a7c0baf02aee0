/*
 * Login reply whose token and refreshToken are both nullable, so either may be absent.
 */
package app.squadron.Network.response

data class SubscriptionsLoginResponse(
    val token: String? = null,
    val refreshToken: String? = null,
)
