/*
 * Fills the car-adding final screen from a pair of a car list and vehicle info. The first car, if
 * any, supplies the make/model text and the plate number. The vehicle info supplies the fallback
 * plate, the diagnostic card, PTS and STS numbers, and their dates. As an RxJava Consumer it
 * receives that pair and writes each value straight into the screen's cached views.
 */
package app.squadron.handlers

import android.view.View
import android.widget.TextView
import app.squadron.Network.response.CarsResponseItem
import app.squadron.Network.response.MBVehicleInfoResponse
import app.squadron.isuzu.R
import app.squadron.ui.CarAddingFinalScreen
import app.squadron.ui.profile.widgets.ProfileField
import app.crypto.DateUtils
import io.reactivex.rxjava3.functions.Consumer

class CarDetailsBinder(
    val screen: CarAddingFinalScreen
) : Consumer<Pair<List<CarsResponseItem>, MBVehicleInfoResponse>> {

    override fun accept(carsVehicleInfoPair: Pair<List<CarsResponseItem>, MBVehicleInfoResponse>) {
        val (carResponseList, vehicleInfo) = carsVehicleInfoPair

        // Prefer the car's plate number; fall back to the one from the vehicle info
        val plateNumber: String? = carResponseList.firstOrNull()?.plateNumber?.takeIf {
            // A first-car plate that is null, empty or whitespace only falls through to
            // vehicleInfo.plateNumber, which may itself be null and is passed on to applyValue as
            // it is.
            it.isNotBlank()
        } ?: vehicleInfo.plateNumber

        // An empty list leaves the make/model value, divider and label untouched; only a present
        // first car sets the text and makes all three visible.
        carResponseList.firstOrNull()?.let { carResponse ->
            (screen.findCachedViewById(R.id.vehicle_mark_model_value) as TextView).text =
                carResponse.manufacturerString
            (screen.findCachedViewById(R.id.vehicle_mark_model_value) as TextView).visibility =
                View.VISIBLE
            // Each view must exist in the screen's layout, since a missing one makes these casts
            // or this !! throw in the middle of binding.
            screen.findCachedViewById(R.id.vehicle_mark_model_divider)!!.visibility =
                View.VISIBLE
            (screen.findCachedViewById(R.id.vehicle_mark_model_label) as TextView).visibility =
                View.VISIBLE
        }

        (screen.findCachedViewById(R.id.plate_number_input) as ProfileField)
            .applyValue(plateNumber)
        (screen.findCachedViewById(R.id.diagnostic_card_number) as ProfileField)
            .applyValue(vehicleInfo.diagnosticsCardNumber)
        (screen.findCachedViewById(R.id.diagnostic_card_date_value) as TextView).text =
            DateUtils.toUserFriendlyDateString(vehicleInfo.diagnosticsCardExpireDate)

        (screen.findCachedViewById(R.id.pts_number) as ProfileField)
            .applyValue(vehicleInfo.ptsNumber)
        (screen.findCachedViewById(R.id.pts_date_value) as TextView).text =
            DateUtils.toUserFriendlyDateString(vehicleInfo.ptsIssueDate)

        (screen.findCachedViewById(R.id.sts_number) as ProfileField)
            .applyValue(vehicleInfo.stsNumber)
        (screen.findCachedViewById(R.id.sts_date_value) as TextView).text =
            DateUtils.toUserFriendlyDateString(vehicleInfo.stsIssueDate)
    }
}
