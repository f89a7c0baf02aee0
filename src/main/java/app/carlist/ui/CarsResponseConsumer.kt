/*
 * Turns the server's car list into CarListItem rows, sorts them, keeps the models that
 * AppUtils.isModelAllowed accepts and pushes the result into the CarListFragment it was built
 * with.
 */
package app.carlist.ui

import app.database.AssetReader
import app.crypto.DateUtils
import app.squadron.Network.response.CarsResponseItem
import app.squadron.dialogs.CarTypes
import app.squadron.ui.CarListItem
import app.squadron.util.AppUtils

import java.util.Locale

class CarsResponseConsumer(val fragment: CarListFragment) : io.reactivex.rxjava3.functions.Consumer<List<CarsResponseItem>> {

    override fun accept(models: List<CarsResponseItem>) {
        val cars = models.map { model ->
            val manufacturerStr = model.manufacturerString

            CarListItem().apply {
                carModel = model.modelString
                // The plate is formatted by AssetReader, then upper-cased in the device locale.
                carNumber = AssetReader.formatPlateNumber(model.plateNumber).uppercase(Locale.getDefault())
                vehicleID = model.vehicleId
                carName = manufacturerStr
                vehicleVIN = model.vin
                carType = CarTypes.getCarTypeFromName(manufacturerStr)
                // A missing activation date stays null and is not parsed.
                tcuActivationDate = model.tcuActivationDate?.let { DateUtils.serverFormatToDate(it) }
            }
        }.sortedWith(CarNameTieBreakComparator<CarListItem>(TcuActivationDateComparator<CarListItem>()))

        with(fragment) {
            // Filtering after sorting keeps the sorted order.
            this.cars = cars.filter { AppUtils.isModelAllowed(context, it.carName) }
            adapter.items = this.cars
            adapter.notifyDataSetChanged()

            // An empty result leaves the progress bar visible and reports onCarListEmpty to the
            // host activity instead.
            if (this.cars.isEmpty()) {
                (activity as? CarListFragment.OnCarSelectedListener)?.onCarListEmpty()
            } else {
                hideProgressBar()
            }
        }

    }

}
