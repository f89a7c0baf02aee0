/*
 * Pairs an integer fuel consumption with a floating-point average consumption.
 */
package app.squadron.ui.history.models

data class FuelData(val consumption: Int, val averageConsumption: Float)
