/*
 * Pairs a vehicle's fuel intervals with an integer fuel increase value.
 */
package app.squadron.Network.response

data class FuelReport(
    val vehicleId: String,
    val intervals: List<FuelReportInterval>,
    val fuelIncreased: Int
)
