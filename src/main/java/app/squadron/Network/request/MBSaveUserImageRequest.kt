/*
 * Wraps one user image value as a single non-null string.
 */
package app.squadron.Network.request

data class MBSaveUserImageRequest(
    val userImage: String
)
