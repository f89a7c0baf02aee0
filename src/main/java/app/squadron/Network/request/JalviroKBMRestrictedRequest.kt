/*
 * Carries a person's name, birthday and driver's license details and turns them into a flat string
 * map.
 */
package app.squadron.Network.request

data class JalviroKBMRestrictedRequest(
    val firstName: String,
    val lastName: String,
    val secondName: String,
    val birthday: String,
    val driverLicenseSeries: String,
    val driverLicenseNumber: String,
) {
    fun toMap(): Map<String, String> {
        // Adds a constant type entry and sends birthday under the "dob" key; every other value
        // passes through unchanged.
        return mapOf(
            "type" to "FIZ_RESTRICTED",
            "first_name" to firstName,
            "last_name" to lastName,
            "second_name" to secondName,
            "dob" to birthday,
            "license_series" to driverLicenseSeries,
            "license_number" to driverLicenseNumber,
        )
    }
}
