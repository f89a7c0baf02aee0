/*
 * Fills form fields from the car in a cars list whose vehicleId matches the fragment's vehicle,
 * and does nothing when there is no match. STS series and number are filled only when neither the
 * PTS nor the STS number field is valid yet. Horse power is filled only when the power field is
 * not valid, so fields already holding valid values are not overwritten.
 */
package app.obrodex.flow

import app.database.AssetReader
import app.squadron.Network.response.CarsResponseItem
import app.squadron.isuzu.R
import app.squadron.ui.obrodex.widgets.ObroDexField
import io.reactivex.rxjava3.functions.Consumer

class CarSelectionHandler<T>(private val fragment: ObroDexFormFragment): Consumer<T> {
    override fun accept(t: T) {
        t as List<CarsResponseItem>
        val car = t.firstOrNull { it.vehicleId == fragment.getVehicle().vehicleID } ?: return
        if (car.stsNumber != null &&
            AssetReader.formatStsNumber(car.stsNumber!!).isNotBlank() &&
            AssetReader.formatStsNumber(car.stsNumber!!).length > 4 &&
            !fragment.requireView().findViewById<ObroDexField>(R.id.pts_number).valid &&
            !fragment.requireView().findViewById<ObroDexField>(R.id.sts_number).valid
        ) {
            // The first four characters are the series, the rest is the number
            val stsNumber =
                AssetReader.formatStsNumber(car.stsNumber!!).replace(" ", "")
            // After spaces are removed, a value such as 77AB123456 gives series 77AB and number
            // 123456.
            fragment.requireView().findViewById<ObroDexField>(R.id.sts_series)
                .updateValue(stsNumber.substring(0, 4))
            fragment.requireView().findViewById<ObroDexField>(R.id.sts_number)
                .updateValue(stsNumber.substring(4))
            fragment.requireView().findViewById<ObroDexField>(R.id.sts_doctype)
                .showMenu(R.id.sts)

            fragment.showStsFields()
        }

        if (!fragment.requireView().findViewById<ObroDexField>(R.id.car_power).valid) {
            // Only the first option named horse_power is used; with none, the field keeps its
            // value.
            car.options.firstOrNull { it.name == "horse_power" }?.let {
                fragment.requireView().findViewById<ObroDexField>(R.id.car_power).updateValue(it.value)
            }
        }
    }
}
