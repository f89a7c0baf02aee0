/*
 * Carries a user's uid, names, birthday, passport and driving license details as twelve non-null
 * strings, with every date kept as unparsed text.
 */
package app.squadron.Network.request

data class MBRegistrationUserInfoRequest(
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
    val drivingLicenseIssueDate:String,
    val drivingStartDate: String
)
