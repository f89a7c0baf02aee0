/*
 * Create payload holding the policy ID and an optional, nullable message.
 */
package app.squadron.Network.response

data class RenessansCreateResponseData(
        val policyId: String,
        val message: String? = null
)
