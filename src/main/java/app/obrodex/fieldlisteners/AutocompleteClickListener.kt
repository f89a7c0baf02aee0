/*
 * A click handler that puts an autocomplete field into edit mode. It hides the field's label and
 * value texts and shows its AutocompleteView with the current value. The clicked view is ignored,
 * and every view is looked up inside the field.
 */
package app.obrodex.fieldlisteners

import android.view.View
import android.widget.TextView
import app.squadron.isuzu.R
import app.squadron.ui.obrodex.widgets.AutocompleteView
import app.squadron.ui.obrodex.widgets.ObroDexAutocompleteField

class AutocompleteClickListener(private val autocompleteField: ObroDexAutocompleteField) : View.OnClickListener {

    /**
     * Swaps the read-only label and value for the editable autocomplete view, seeded with the
     * current value.
     */
    override fun onClick(view: View?) {

        // Both texts are hidden so that only the editable view takes their place.
        autocompleteField.findViewById<TextView>(R.id.field_label).visibility = View.GONE
        autocompleteField.findViewById<TextView>(R.id.field_value).visibility = View.GONE

        // The text is set before the view is shown and focused, so editing starts from the current
        // value.
        autocompleteField.findViewById<AutocompleteView>(R.id.autocomplete_view).setText(autocompleteField.value)
        autocompleteField.findViewById<AutocompleteView>(R.id.autocomplete_view).visibility = View.VISIBLE
        autocompleteField.findViewById<AutocompleteView>(R.id.autocomplete_view).requestFocus()

    }

}
