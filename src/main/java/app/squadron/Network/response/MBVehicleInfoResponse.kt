/*
 * Holds one vehicle's identifiers, document numbers and their dates as an immutable record.
 */
package app.squadron.Network.response

/**
 * All fields are non-null Strings.
 */
data class MBVehicleInfoResponse(
    val vehicleId: String,
    val vin: String,
    val plateNumber: String,
    val ptsNumber: String,
    val ptsIssueDate: String,
    val stsNumber: String,
    val stsIssueDate: String,
    val diagnosticsCardNumber: String,
    val diagnosticsCardExpireDate: String
)
