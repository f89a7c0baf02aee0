/*
 * Reacts to each finished change of the autocomplete view's text. It first settles whether the
 * chosen suggestion still holds, then either clears the suggestions or feeds the text to the
 * lookup stream.
 */
package app.squadron.ui.profile.listeners

import android.text.Editable
import android.text.TextWatcher
import app.squadron.ui.profile.widgets.ProfileAutocompleteField

/**
 * Typing other text than the chosen city drops the choice; from three characters on the text goes
 * to the field's textChangeSubject, which drives the lookups, and shorter text clears the
 * suggestions.
 */
class AutocompleteTextWatcher(private val field: ProfileAutocompleteField) : TextWatcher {
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        // A null editable counts as empty text, which drops the choice and clears the suggestions.
        val text = editable?.toString() ?: ""
        // Text set with the chosen city keeps the choice; other text drops it.
        if (text != field.selectedItem?.cityName) field.selectedItem = null
        // For example, "Mo" (2 characters) empties the list without a lookup, while "Mos" is sent
        // to textChangeSubject.
        if (text.length < 3) field.suggestions = emptyList() else field.textChangeSubject.onNext(text)
    }
}
