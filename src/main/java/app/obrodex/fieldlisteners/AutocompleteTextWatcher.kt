/*
 * Reacts to each edit of an autocomplete field: it clears the chosen suggestion, marks the field
 * invalid and tells the callback. It then either empties the suggestions for short input or pushes
 * the text into the subject that feeds the lookup.
 */
package app.obrodex.fieldlisteners

import android.text.Editable
import android.text.TextWatcher
import app.squadron.isuzu.R
import app.squadron.ui.obrodex.widgets.AutocompleteView
import app.squadron.ui.obrodex.widgets.ObroDexAutocompleteField

class AutocompleteTextWatcher(private val autocompleteField: ObroDexAutocompleteField) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

    }

    override fun afterTextChanged(editable: Editable?) {
        // The text is read from the inner view instead of the editable argument.
        val text = autocompleteField.findViewById<AutocompleteView>(R.id.autocomplete_view).text.toString()

        autocompleteField.selectedItem = null
        // Always false here, since the selection was cleared one line above.
        autocompleteField.valid = autocompleteField.selectedItem != null

        autocompleteField.callback?.onTabSelected(autocompleteField)

        // Suggestions are requested only from three typed characters on
        if (text.length < 3) {
            // For example, "ab" clears the list, while "abc" is sent on for lookup.
            autocompleteField.suggestions = emptyList()
        } else {
            autocompleteField.textChangeSubject.onNext(text)
        }
    }

}
