/*
 * Prefills the driver form from a profile response. Each of the six fields gets the profile value
 * only when the field is still empty and the value is not null or blank, so anything the user
 * already typed is kept. The birthday is parsed with AppUtils.createIsoFormat and rewritten as
 * dd.MM.yyyy before it is set.
 */
package app.jalviro.callbacks

import android.view.View
import app.squadron.Network.response.ProfileDataResponse
import app.squadron.isuzu.R
import app.squadron.ui.obrodex.widgets.ObroDexField
import app.squadron.util.AppUtils
import java.text.SimpleDateFormat
import java.util.Locale
import io.reactivex.rxjava3.functions.Consumer

class ProfileFillConsumer<T>(val fragment: JalviroFormFragment) : Consumer<T> {
    override fun accept(o: T) {
        val response = o as ProfileDataResponse
        // requireView throws if the fragment has no view, so this consumer must only receive
        // values while the form fragment's view exists.
        if ((fragment.requireView().findViewById<View>(R.id.driver_name) as ObroDexField).getValue().length == 0 && !response.name.isNullOrBlank()) {
            (fragment.requireView().findViewById<View>(R.id.driver_name) as ObroDexField).updateValue(response.name)
        }
        if ((fragment.requireView().findViewById<View>(R.id.driver_lastname) as ObroDexField).getValue().length == 0 && !response.surname.isNullOrBlank()) {
            (fragment.requireView().findViewById<View>(R.id.driver_lastname) as ObroDexField).updateValue(response.surname)
        }
        if ((fragment.requireView().findViewById<View>(R.id.driver_middlename) as ObroDexField).getValue().length == 0 && !response.patronymic.isNullOrBlank()) {
            (fragment.requireView().findViewById<View>(R.id.driver_middlename) as ObroDexField).updateValue(response.patronymic)
        }
        // The value 0001-01-01T00:00:00 is treated as no birthday and skipped, just like a blank
        // one.
        if ((fragment.requireView().findViewById<View>(R.id.driver_birthday) as ObroDexField).getValue().length == 0 && !response.dateOfBirth.isNullOrBlank() && response.dateOfBirth != "0001-01-01T00:00:00") {
            val iso8601Format = AppUtils.createIsoFormat()
            // The pattern writes only digits and dots, so 7 March 1985 is shown as 07.03.1985.
            val format = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            val date = iso8601Format.parse(response.dateOfBirth)
            // A null parse result leaves the birthday field empty.
            if (date != null) {
                (fragment.requireView().findViewById<View>(R.id.driver_birthday) as ObroDexField).updateValue(format.format(date))
            }
        }
        if ((fragment.requireView().findViewById<View>(R.id.driver_email) as ObroDexField).getValue().length == 0 && !response.email.isNullOrBlank()) {
            (fragment.requireView().findViewById<View>(R.id.driver_email) as ObroDexField).updateValue(response.email)
        }
        if ((fragment.requireView().findViewById<View>(R.id.driver_phone) as ObroDexField).getValue().length == 0 && !response.phone.isNullOrBlank()) {
            (fragment.requireView().findViewById<View>(R.id.driver_phone) as ObroDexField).updateValue(response.phone)
        }
    }

}
