package app.obrodex.fieldlisteners

import android.view.View
import android.widget.TextView
import app.squadron.isuzu.R
import app.squadron.ui.obrodex.widgets.AutocompleteView
import app.squadron.ui.obrodex.widgets.ObroDexAutocompleteField

class AutocompleteFocusListener(private val autocompleteField: ObroDexAutocompleteField) : View.OnClickListener {

    /**
     * Swaps the read-only label and value for the editable autocomplete view, seeded with the
     * current value.
     */
    override fun onClick(view: View?) {

        autocompleteField.getChildView<TextView>(R.id.field_label).visibility = View.GONE
        autocompleteField.getChildView<TextView>(R.id.field_value).visibility = View.GONE

        autocompleteField.getChildView<AutocompleteView>(R.id.autocomplete_view).setText(autocompleteField.value)
        autocompleteField.getChildView<AutocompleteView>(R.id.autocomplete_view).visibility = View.VISIBLE
        autocompleteField.getChildView<AutocompleteView>(R.id.autocomplete_view).requestFocus()

    }

}
