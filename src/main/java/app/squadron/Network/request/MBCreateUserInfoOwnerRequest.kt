/*
 * Groups a uid with a city and its cityKladr value, passport data and driving license dates, all
 * as non-null strings with no checks.
 */
package app.squadron.Network.request

data class MBCreateUserInfoOwnerRequest(
    val uid: String,
    val city: String,
    val cityKladr: String,
    val passportNumber: String,
    val passportIssueDate: String,
    val passportIssuer: String,
    val passportIssuerCode: String,
    val drivingLicenseNumber: String,
    val drivingLicenseIssueDate: String,
    val drivingStartDate: String
)
