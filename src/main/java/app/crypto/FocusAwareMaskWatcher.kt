/*
 * Extends the input-mask library's text listener so that an extra focus listener is told of focus
 * changes, while every mask setting is forwarded unchanged to the base class.
 */
package app.crypto

import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy
import com.redmadrobot.inputmask.model.Notation

class FocusAwareMaskWatcher(
    primaryFormat: String,
    affineFormats: List<String> = emptyList(),
    customNotations: List<Notation> = emptyList(),
    affinityCalculationStrategy: AffinityCalculationStrategy = AffinityCalculationStrategy.WHOLE_STRING,
    autocomplete: Boolean = true,
    hideTrailingSymbols: Boolean = false,
    field: EditText,
    listener: TextWatcher? = null,
    changeListener: MaskedTextChangedListener.ValueListener? = null,
    allowAutofill: Boolean = false,
    val focusListener: View.OnFocusChangeListener? = null
) : MaskedTextChangedListener(
    primaryFormat,
    affineFormats,
    customNotations,
    affinityCalculationStrategy,
    autocomplete,
    hideTrailingSymbols,
    field,
    // the given text watcher is not passed on to the base listener
    listener = null,
    changeListener,
    allowAutofill
) {
    /**
     * The mask's own focus handling runs first, so focusListener sees the field after the mask has
     * reacted; a null focusListener is skipped.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        super.onFocusChange(v, hasFocus)
        focusListener?.onFocusChange(v, hasFocus)
    }
}
