package app.squadron.Network.response

/**
 * Policy status result contract: success flag, message and optional status data.
 */
interface IRenessansGetPolicyStatusResponse {
    val success: Boolean

    val message: String

    val data: RenessansPolicyStatusData?
}
