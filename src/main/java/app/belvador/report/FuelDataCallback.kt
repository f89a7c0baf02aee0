/*
 * Turns a day's fuel reports into total consumption and consumption per 100 distance units. It
 * caches the result under its key on HistoryFragment and hands it to the main page fragment.
 */
package app.belvador.report

import app.squadron.Network.response.FuelReport
import app.squadron.ui.history.models.FuelData
import io.reactivex.rxjava3.functions.Consumer

internal class FuelDataCallback constructor(
    private val controller: HistoryFragment,
    private val key: String
) :
    Consumer<List<FuelReport>> {
    override fun accept(fuelReports: List<FuelReport>) {
        // per report: refuelled amount plus the fuel level drop over each interval
        var totalConsumption: Int = fuelReports.sumOf { report -> report.fuelIncreased + report.intervals.sumOf { it.fuelLevelStart - it.fuelLevelEnd } }
        if (totalConsumption < 0) totalConsumption = 0
        var distance = fuelReports.sumOf { report -> report.intervals.sumOf { it.odometerEnd - it.odometerStart } }
        // For example, 30 consumed over 400 distance gives 3000 / 400f = 7.5. A distance of zero
        // or less gives 0 instead of a division.
        val data = FuelData(
            totalConsumption,
            if (distance > 0) totalConsumption * 100 / distance.toFloat() else 0f
        )
        controller.fuelByDate[key] = data
        HistoryFragment.Companion.getPagerAdapter(controller).mainFragment.setFuelData(data)
    }
}
