/*
 * Describes one interval by its fuel level and odometer readings at start and end.
 */
package app.squadron.Network.response

data class FuelReportInterval(
    val fuelLevelStart: Int,
    val fuelLevelEnd: Int,
    val odometerStart: Int,
    val odometerEnd: Int
)
