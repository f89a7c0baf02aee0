/*
 * Handles a tap on an address suggestion: a city, or any suggestion that carries a house number,
 * is accepted as the field's value and the label view is restored. Anything else is written back
 * into the input followed by ", " so typing can continue.
 */
package app.obrodex.fieldlisteners

import android.view.View
import android.widget.AdapterView
import app.squadron.Network.response.DadataSuggestion
import app.squadron.ui.obrodex.widgets.ObroDexAutocompleteField

class AutocompleteItemClickListener(private val autocompleteField: ObroDexAutocompleteField) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position indexes the adapter's current suggestion list.
        val item: DadataSuggestion = autocompleteField.adapter.suggestions[position]

        // Anything but a city needs a house number before it counts as chosen
        val completed = autocompleteField.type == ObroDexAutocompleteField.AutocompleteType.CITY || item.data.house.isNullOrEmpty().not()
        if (completed) {
            autocompleteField.selectedItem = item
            autocompleteField.value = item.fullAddress
            ObroDexAutocompleteField.restoreLabelMode(autocompleteField)
        } else {
            // selectedItem stays unset, so the field is not yet complete.
            autocompleteField.setInputText("${item.fullAddress}, ")
        }
    }

}
