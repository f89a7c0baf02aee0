/*
 * Receives the mask library's callback on every text change and copies only the filled flag. The
 * extracted and formatted values are ignored.
 */
package app.core.ui.eosago.fieldlisteners

import app.squadron.ui.obrodex.widgets.ObroDexField
import com.redmadrobot.inputmask.MaskedTextChangedListener

/**
 * Keeps a masked field's maskFilled flag in step with its mask, so the field's own text watcher,
 * which runs next, validates against it.
 */
class MaskChangedListener(private val field: ObroDexField) : MaskedTextChangedListener.ValueListener {

    override fun onTextChanged(maskFilled: Boolean, extractedValue: String, formattedValue: String) {
        field.maskFilled = maskFilled
    }
}
