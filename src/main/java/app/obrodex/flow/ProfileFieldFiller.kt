/*
 * An RxJava consumer that copies the profile's name parts, birthday, e-mail and phone into the
 * matching fields of the form fragment. Each field is found through requireView, so the fragment's
 * view must exist when this runs.
 */
package app.obrodex.flow

import app.crypto.toUserFriendlyDateString
import app.squadron.Network.response.ProfileDataResponse
import app.squadron.isuzu.R
import app.squadron.ui.obrodex.widgets.ObroDexField
import io.reactivex.rxjava3.functions.Consumer

/**
 * Fills the owner's name, birthday, e-mail and phone from the profile response, but never
 * overwrites a value the user has already entered.
 */
class ProfileFieldFiller(private val fragment: ObroDexFormFragment) : Consumer<ProfileDataResponse> {
    override fun accept(response: ProfileDataResponse) {
        fill(R.id.owner_name, response.name)
        fill(R.id.owner_last_name, response.surname)
        fill(R.id.owner_middle_name, response.patronymic)
        // The all-ones date marks an unset birthday, so it is skipped rather than shown.
        if (response.dateOfBirth != "0001-01-01T00:00:00") {
            // The date is converted to display form only when it is present. A null date stays
            // null, and fill then skips it.
            fill(R.id.owner_birthday, response.dateOfBirth?.toUserFriendlyDateString())
        }
        fill(R.id.owner_email, response.email)
        fill(R.id.owner_phone, response.phone)
    }

    private fun fill(fieldId: Int, value: String?) {
        val field = fragment.requireView().findViewById<ObroDexField>(fieldId)
        // A field is filled only when it is empty and the profile value has non-blank text. For
        // example, an empty phone field stays empty when the profile gives " ", and a typed name
        // is never replaced.
        if (field.value.isEmpty() && !value.isNullOrBlank()) {
            field.updateValue(value)
        }
    }
}
