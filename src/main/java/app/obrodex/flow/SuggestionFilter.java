/*
 * Feeds an autocomplete field with city-level suggestions: each incoming response is filtered to
 * entries with a non-blank city KLADR code, keeping their order, and handed to the field.
 */
package app.obrodex.flow;

import app.squadron.Network.response.DadataSuggestion;
import app.squadron.Network.response.DadataSuggestionsResponse;
import app.squadron.ui.obrodex.widgets.ObroDexAutocompleteField;

import java.util.ArrayList;

import kotlin.text.StringsKt;

public final class SuggestionFilter<T> implements io.reactivex.rxjava3.functions.Consumer {
    public final ObroDexAutocompleteField field;

    public SuggestionFilter(ObroDexAutocompleteField obroDexAutocompleteField) {
        this.field = obroDexAutocompleteField;
    }

    // Offers only suggestions with a city KLADR code while nothing is selected.
    @Override
    public final void accept(Object raw) {
        // Once an item is selected, later responses are ignored and the current list stays.
        if (this.field.getSelectedItem() == null) {
            ArrayList<DadataSuggestion> cities = new ArrayList<>();
            for (DadataSuggestion filter : ((DadataSuggestionsResponse) raw).getSuggestions()) {
                if (!StringsKt.isBlank(filter.getCityKladr())) {
                    cities.add(filter);
                }
            }
            // An empty list is still set when no suggestion qualifies.
            this.field.setSuggestions(cities);
        }
    }
}
