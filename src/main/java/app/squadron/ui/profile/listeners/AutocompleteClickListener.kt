/*
 * Switches a ProfileAutocompleteField from showing its value to editing it: the label, hint and
 * value leave and the autocomplete view takes their place with the keyboard focus.
 */
package app.squadron.ui.profile.listeners

import android.view.View
import app.squadron.ui.profile.widgets.ProfileAutocompleteField
import kotlinx.android.synthetic.main.view_profile_autocomplete_field.view.*

/**
 * A tap on the field swaps its label and value for the editable autocomplete view, seeded with the
 * current value.
 */
class AutocompleteClickListener(private val field: ProfileAutocompleteField) : View.OnClickListener {
    override fun onClick(view: View?) {
        field.field_label.visibility = View.GONE
        field.field_hint.visibility = View.GONE
        field.field_value.visibility = View.GONE
        field.autocomplete_view.setText(field.getValue())
        field.autocomplete_view.visibility = View.VISIBLE
        // Focus is requested only after the view is VISIBLE, as Android gives no focus to a view
        // that is gone.
        field.autocomplete_view.requestFocus()
    }
}
