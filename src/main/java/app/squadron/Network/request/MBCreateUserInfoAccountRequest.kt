/*
 * Groups a uid with name parts, birthday and an opt-in flag for adverts.
 */
package app.squadron.Network.request

data class MBCreateUserInfoAccountRequest(
    val uid: String,
    val name: String,
    val surname: String,
    val middleName: String,
    val birthday: String,
    val receiveAdverts: Boolean
)
