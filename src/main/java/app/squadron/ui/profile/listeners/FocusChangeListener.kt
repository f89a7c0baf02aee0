/*
 * Ends editing through the shared finishEditing as soon as focus leaves, while gaining focus does
 * nothing.
 */
package app.squadron.ui.profile.listeners

import android.view.View
import app.squadron.ui.profile.widgets.ProfileAutocompleteField

/**
 * Editing ends when the autocomplete view loses focus.
 */
class FocusChangeListener(private val field: ProfileAutocompleteField) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus) ProfileAutocompleteField.finishEditing(field)
    }
}
