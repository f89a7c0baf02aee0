/*
 * An autocomplete text view whose suggestion dropdown stays open until canDismiss is set true;
 * only the closing of the dropdown is changed.
 */
package app.squadron.ui.obrodex.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.biometric.R

class AutocompleteView : androidx.appcompat.widget.AppCompatAutoCompleteTextView {

    var canDismiss: Boolean = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, R.attr.autoCompleteTextViewStyle)

    override fun dismissDropDown() {
        // Close requests are dropped while canDismiss is false.
        if (canDismiss)
            super.dismissDropDown()
    }
}
