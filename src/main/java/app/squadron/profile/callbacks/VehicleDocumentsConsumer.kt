/*
 * Fills the vehicle documents screen. VIN, plate number and mark/model come from screen.vehicle,
 * while the diagnostic card, PTS and STS numbers and dates come from the received response.
 * Numbers go through applyValue, and dates go through toUserFriendlyDateString before display.
 */
package app.squadron.profile.callbacks

import android.widget.TextView
import app.squadron.Network.response.MBVehicleInfoResponse
import app.crypto.toUserFriendlyDateString
import app.squadron.isuzu.R
import app.squadron.ui.profile.ProfileVehicleDocumentsScreen
import app.squadron.ui.profile.widgets.ProfileField
import io.reactivex.rxjava3.functions.Consumer

class VehicleDocumentsConsumer<T>(val screen: ProfileVehicleDocumentsScreen) : Consumer<T> {

    override fun accept(value: T) {
        // The cast is unchecked, so any other value type throws ClassCastException.
        val stored = value as MBVehicleInfoResponse
        screen.findViewById<TextView>(R.id.vin_input).text = screen.vehicle.vehicleVIN
        // A null car number is shown as an empty value.
        screen.findViewById<ProfileField>(R.id.plate_number_input).applyValue(screen.vehicle.carNumber ?: "")
        screen.findViewById<TextView>(R.id.vehicle_mark_model_value).text = screen.vehicle.carName
        screen.findViewById<ProfileField>(R.id.diagnostic_card_number).applyValue(stored.diagnosticsCardNumber)
        screen.findViewById<TextView>(R.id.diagnostic_card_date_value).text = stored.diagnosticsCardExpireDate.toUserFriendlyDateString()

        screen.findViewById<ProfileField>(R.id.pts_number).applyValue(stored.ptsNumber)
        screen.findViewById<TextView>(R.id.pts_date_value).text = stored.ptsIssueDate.toUserFriendlyDateString()
        screen.findViewById<ProfileField>(R.id.sts_number).applyValue(stored.stsNumber)
        screen.findViewById<TextView>(R.id.sts_date_value).text = stored.stsIssueDate.toUserFriendlyDateString()
    }

}
