/*
 * Turns a tap on a suggestion row into the field's selection and value, then ends editing.
 */
package app.squadron.ui.profile.listeners

import android.view.View
import android.widget.AdapterView
import app.squadron.ui.profile.widgets.ProfileAutocompleteField

/**
 * A picked suggestion becomes the field's value and selection, and editing ends.
 */
class SuggestionClickListener(private val field: ProfileAutocompleteField) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = field.suggestions[position]
        // The selection is set before the value, so text set to the city's name keeps it under
        // AutocompleteTextWatcher's rule.
        field.selectedItem = item
        field.setValue(item.cityName)
        ProfileAutocompleteField.finishEditing(field)
    }
}
