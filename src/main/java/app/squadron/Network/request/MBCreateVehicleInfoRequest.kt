/*
 * Bundles a vehicle's identifiers, document numbers and dates as non-null strings; no date format
 * is checked here.
 */
package app.squadron.Network.request

data class MBCreateVehicleInfoRequest(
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
