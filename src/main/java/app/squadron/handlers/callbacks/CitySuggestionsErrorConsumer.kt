/*
 * Error consumer for the city lookup: it prints the failure and sets the city field's suggestions
 * to an empty list, so suggestions from an earlier query are replaced rather than kept.
 */
package app.squadron.handlers.callbacks

import app.squadron.isuzu.R
import app.squadron.ui.profile.ProfileOwnerDocumentsScreen
import app.squadron.ui.profile.widgets.ProfileAutocompleteField
import io.reactivex.rxjava3.functions.Consumer

/**
 * A failed city lookup leaves the owner screen's city field without suggestions; the next pause in
 * typing asks again.
 */
class CitySuggestionsErrorConsumer(val screen: ProfileOwnerDocumentsScreen) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
        screen.findViewById<ProfileAutocompleteField>(R.id.city_input).suggestions = emptyList()
    }
}
