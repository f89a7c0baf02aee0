/*
 * Takes a suggestions response and, when a suggestion has a non-blank city KLADR code, puts it
 * into the form's city field as the selected item, with its city name as the visible text.
 */
package app.obrodex.flow;

import app.squadron.Network.response.DadataSuggestion;
import app.squadron.Network.response.DadataSuggestionsResponse;
import app.squadron.isuzu.R;
import app.squadron.ui.obrodex.widgets.ObroDexAutocompleteField;

import java.util.Iterator;

import kotlin.text.StringsKt;

public final class CitySuggestionConsumer<T> implements io.reactivex.rxjava3.functions.Consumer {
    public final ObroDexFormFragment fragment;

    public CitySuggestionConsumer(ObroDexFormFragment obroDexFragment) {
        this.fragment = obroDexFragment;
    }

    @Override
    public final void accept(Object suggestions) {
        // Picks the first suggestion that carries a city KLADR code.
        DadataSuggestion firstCity = null;
        // Suggestions are scanned in the order the response lists them, so the earliest city-level
        // match wins.
        Iterator<DadataSuggestion> it = ((DadataSuggestionsResponse) suggestions).getSuggestions().iterator();
        while (it.hasNext()) {
            DadataSuggestion next2 = it.next();
            if (!StringsKt.isBlank(next2.getCityKladr())) {
                firstCity = next2;
                break;
            }
        }
        // With no qualifying suggestion the city field is left untouched, keeping whatever it
        // already holds.
        if (firstCity != null) {
            ((ObroDexAutocompleteField) fragment._$_findCachedViewById(R.id.osago_city)).setSelectedItem(firstCity);
            ((ObroDexAutocompleteField) fragment._$_findCachedViewById(R.id.osago_city)).setValue(firstCity.getCityName());
        }
    }
}
