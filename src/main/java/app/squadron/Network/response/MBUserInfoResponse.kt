/*
 * Holds a user's profile as one immutable record: identity, passport and driving licence details,
 * image, city and a receiveAdverts flag.
 */
package app.squadron.Network.response

/**
 * Every field is non-null; dates stay unparsed Strings.
 */
data class MBUserInfoResponse(
    val uid: String,
    val name: String,
    val surname: String,
    val middleName: String,
    val birthday: String,
    val passportNumber: String,
    val passportIssueDate: String,
    val passportIssuer: String,
    val passportIssuerCode: String,
    val drivingLicenseNumber: String,
    val drivingLicenseIssueDate: String,
    val drivingStartDate: String,
    val userImage: String,
    val city: String,
    val cityKladr: String,
    val receiveAdverts: Boolean
)
