/*
 * Fills the owner documents screen from a user-info response, covering the city, driving licence
 * and passport fields. The city is applied only when both city and cityKladr are non-blank. It is
 * set by assigning a prebuilt suggestion as the selected item and then replacing the visible text.
 * Licence and passport numbers go through applyValue, and their dates go through
 * toUserFriendlyDateString before display.
 */
package app.squadron.profile.callbacks

import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.squadron.Network.response.DadataSuggestion
import app.squadron.Network.response.DadataSuggestionData
import app.squadron.Network.response.MBUserInfoResponse
import app.crypto.toUserFriendlyDateString
import app.squadron.isuzu.R
import app.squadron.ui.profile.ProfileOwnerDocumentsScreen
import app.squadron.ui.profile.widgets.ProfileAutocompleteField
import app.squadron.ui.profile.widgets.ProfileField
import io.reactivex.rxjava3.functions.Consumer

class OwnerDocumentsConsumer<T>(val screen: ProfileOwnerDocumentsScreen) : Consumer<T> {

    override fun accept(value: T) {
        // The cast is unchecked, so any other value type throws ClassCastException.
        val userData = value as MBUserInfoResponse

        if (userData.city.isNotBlank() && userData.cityKladr.isNotBlank()) {
            // Косвенное применение значения к автокомплитному полю, в обход dadata.
            val suggestionData = DadataSuggestionData(city = userData.city, cityKladr = userData.cityKladr)
            // Only data carries the city and cityKladr; the suggestion's value is left empty.
            val selectedCity: DadataSuggestion? = DadataSuggestion(value = "", data = suggestionData)
            screen.findViewById<ProfileAutocompleteField>(R.id.city_input).selectedItem = selectedCity
            // The selected item is assigned before the text is replaced, and this order is kept as
            // written.
            screen.findViewById<ProfileAutocompleteField>(R.id.city_input).replaceText(userData.city)
        }
        screen.findViewById<ProfileField>(R.id.drive_licence_number).applyValue(userData.drivingLicenseNumber)
        screen.findViewById<TextView>(R.id.drive_license_date_value).text = userData.drivingLicenseIssueDate.toUserFriendlyDateString()
        screen.findViewById<TextView>(R.id.drive_begin_date_value).text = userData.drivingStartDate.toUserFriendlyDateString()
        // Example: two blank dates give false, so empty dates never check the switch, while equal
        // non-blank strings give true.
        screen.findViewById<SwitchCompat>(R.id.drive_begin_same_switch).isChecked = userData.drivingStartDate.isNotBlank() && userData.drivingStartDate == userData.drivingLicenseIssueDate

        screen.findViewById<ProfileField>(R.id.passport_number).applyValue(userData.passportNumber)
        screen.findViewById<TextView>(R.id.passport_date_value).text = userData.passportIssueDate.toUserFriendlyDateString()
        screen.findViewById<ProfileField>(R.id.passport_issuer).applyValue(userData.passportIssuer)
        screen.findViewById<ProfileField>(R.id.passport_unit_number).applyValue(userData.passportIssuerCode)
    }

}
