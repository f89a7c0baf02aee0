package app.squadron.Network.response

/**
 * Contract for a create call's result: success flag and message.
 */
interface IRenessansCreateResponse {
    val success: Boolean

    val message: String
}
