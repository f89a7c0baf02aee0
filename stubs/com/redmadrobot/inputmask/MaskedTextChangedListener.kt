// Stand-in for input-mask-android's MaskedTextChangedListener: a TextWatcher that keeps the
// field's text fitted to the primary format (see helper/Mask) and reports whether the mask is
// filled, the extracted value and the formatted text to its ValueListener after each change.
// Affine formats are taken but not used: the primary format always applies.
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy
import com.redmadrobot.inputmask.helper.Mask
import com.redmadrobot.inputmask.model.Notation

/**
 * autoskip and rightToLeft are taken and never used here.
 */
open class MaskedTextChangedListener(
    var primaryFormat: String,
    affineFormats: List<String> = emptyList(),
    private val customNotations: List<Notation> = emptyList(),
    affinityCalculationStrategy: AffinityCalculationStrategy = AffinityCalculationStrategy.WHOLE_STRING,
    private val autocomplete: Boolean = true,
    autoskip: Boolean = false,
    private val field: EditText,
    private val listener: TextWatcher? = null,
    private val valueListener: ValueListener? = null,
    rightToLeft: Boolean = false
) : TextWatcher, View.OnFocusChangeListener {

    interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String)
    }

    private var result: Mask.Result? = null
    private var editing = false

    private fun apply(text: String, autocomplete: Boolean): Mask.Result =
        Mask(primaryFormat, customNotations).apply(text, autocomplete)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        listener?.beforeTextChanged(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (!editing) result = apply(s?.toString() ?: "", autocomplete && count > 0)
        listener?.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(edit: Editable?) {
        val r = result
        if (!editing && edit != null && r != null) {
            result = null
            editing = true
            if (edit.toString() != r.formatted) edit.replace(0, edit.length, r.formatted)
            // The cursor always goes to the end, unlike the library, which puts it where the edit
            // left it within the formatted text.
            field.setSelection(field.text.length)
            editing = false
            valueListener?.onTextChanged(r.complete, r.extracted, r.formatted)
        }
        listener?.afterTextChanged(edit)
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (autocomplete && hasFocus && field.text.isEmpty()) {
            val r = apply("", true)
            editing = true
            field.setText(r.formatted)
            field.setSelection(field.text.length)
            editing = false
            valueListener?.onTextChanged(r.complete, r.extracted, r.formatted)
        }
    }

    companion object {
        fun installOn(
            editText: EditText,
            primaryFormat: String,
            affineFormats: List<String> = emptyList(),
            customNotations: List<Notation> = emptyList(),
            affinityCalculationStrategy: AffinityCalculationStrategy = AffinityCalculationStrategy.WHOLE_STRING,
            autocomplete: Boolean = true,
            autoskip: Boolean = false,
            listener: TextWatcher? = null,
            valueListener: ValueListener? = null
        ): MaskedTextChangedListener {
            val maskedListener = MaskedTextChangedListener(
                primaryFormat, affineFormats, customNotations, affinityCalculationStrategy,
                autocomplete, autoskip, editText, listener, valueListener
            )
            editText.addTextChangedListener(maskedListener)
            editText.onFocusChangeListener = maskedListener
            return maskedListener
        }
    }
}
