/*
 * Holds a user profile record; only id is required, and every other field defaults to null when
 * absent.
 */
package app.squadron.Network.response

data class ProfileDataResponse(
	val id: String,
	val name: String? = null,
	val patronymic: String? = null,
	val surname: String? = null,
	val dateOfBirth: String? = null,
	val email: String? = null,
	val phone: String? = null,
	val timeZone: String? = null,
	val lang: String? = null
)
