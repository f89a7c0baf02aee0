/*
 * Success consumer for the city lookup: each time a lookup ends, it replaces the city field's
 * suggestions with the response's list, with no filtering or reordering.
 */
package app.squadron.handlers.callbacks

import app.squadron.Network.response.DadataSuggestionsResponse
import app.squadron.isuzu.R
import app.squadron.ui.profile.ProfileOwnerDocumentsScreen
import app.squadron.ui.profile.widgets.ProfileAutocompleteField
import io.reactivex.rxjava3.functions.Consumer

/**
 * Hands the cities found for the typed text to the owner screen's city field, whose drop-down
 * lists them.
 */
class CitySuggestionsSuccessConsumer(val screen: ProfileOwnerDocumentsScreen) : Consumer<DadataSuggestionsResponse> {
    override fun accept(response: DadataSuggestionsResponse) {
        // The field is looked up on each call, so the consumer keeps no reference to the view.
        screen.findViewById<ProfileAutocompleteField>(R.id.city_input).suggestions = response.suggestions
    }
}
