/*
 * Request body with an optional name, surname and birth date, each defaulting to null.
 */
package app.squadron.Network.request

data class SaveProfileDataRequest(
    var name: String? = null,
    var surname: String? = null,
    var dateOfBirth: String? = null
)
