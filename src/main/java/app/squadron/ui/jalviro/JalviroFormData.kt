package app.squadron.ui.jalviro

/**
 * The per-minute KASKO form as saved between visits (Gson) and sent in the request. The driver
 * licence is "series number", joined by one space.
 */
data class JalviroFormData(
    val name: String,
    val surname: String,
    val middleName: String,
    val birthday: String,
    val phone: String,
    val email: String,
    val limitDrivers: Boolean,
    val carType: JalviroCarType?,
    val carName: String,
    val driverLicense: String,
    val carVin: String
)
