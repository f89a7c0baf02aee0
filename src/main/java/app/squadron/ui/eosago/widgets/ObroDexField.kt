/*
 * A form field view that shows a label, an optional hint and a value, and picks its behavior from
 * a field type read from XML attributes. Text-like types swap the static value TextView for an
 * inline EditText on click, and copy the text back into value on every edit and when focus is
 * lost. Picker types instead attach click listeners for a menu, a date picker or a car dialog,
 * which feed back through showMenu, onDateChosen or onModelChosen. Every write to value re-runs
 * validation for the type and notifies callback. The shown text can differ from the stored value:
 * passwords are masked, and the mark/model separator is shown as a space.
 */
package app.squadron.ui.obrodex.widgets

import android.content.Context
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout

import app.squadron.util.AppUtils
import app.squadron.util.StyleableIds
import app.squadron.handlers.DatePickerFragment
import app.obrodex.carpicker.CarModelDialog
import app.obrodex.fieldlisteners.CarPickerClickListener
import app.obrodex.fieldlisteners.DatePickerClickListener
import app.obrodex.fieldlisteners.FieldMenuClickListener
import app.core.ui.eosago.fieldlisteners.MaskChangedListener
import app.obrodex.fieldlisteners.Validatable
import app.squadron.isuzu.R

import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.redmadrobot.inputmask.model.Notation

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.apache.commons.validator.routines.EmailValidator

/**
 * View (field) for displaying single field.
 * Can have label, hint and value.
 */
class ObroDexField(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs),
    Validatable, DatePickerFragment.DateChosenCallback, CarModelDialog.CarModelChosenListener {

    /**
     * Set once in init. It falls back to EDIT_TEXT when the attribute is absent or negative;
     * otherwise it indexes FieldType by ordinal, so the enum order must match the attribute's
     * integer values.
     */
    private val type: FieldType
    val label: String
    val hint: String
    /**
     * The setter shows a display form and stores the trimmed raw input. A password shows eight
     * dots, or nothing if blank; other types show the text with each "↔" replaced by a space. It
     * then recomputes valid from the stored value. Example with minLength 3: "ab" gives valid
     * false and the plural message for 3, while "abc" gives true and an empty message. A blank
     * value fails this default branch even when minLength is 0.
     */
    var value: String = ""
        set(s) {
            val newValue = when (type) {
                FieldType.PASSWORD -> {
                    if (s.isNullOrBlank()) {
                        ""
                    } else {
                        "●".repeat(8)
                    }
                }
                else -> s.replace("↔", " ").trim()
            }
            findViewById<TextView>(R.id.field_value).text = newValue
            field = s.trim()

            valid = when (type) {
                FieldType.EMAIL -> {
                    EmailValidator.getInstance().isValid(value)
                }
                // Masked fields use maskFilled as it stands at the moment value is written,
                // instead of checking length.
                FieldType.MASKED_TEXT -> {
                    maskFilled
                }
                else -> {
                    validateMessage = ""
                    (value.isNotBlank() && value.length >= minLength).also {
                        if (!it && value.length < minLength) {
                            validateMessage = context.resources.getQuantityString(
                                R.plurals.obrodex_min_length_message,
                                minLength,
                                minLength
                            )
                        }
                    }
                }
            }
            // Every value change reaches the callback, including each keystroke arriving through
            // the text watcher.
            callback?.onTabSelected(this)
        }
    private val maxLength: Int
    private val minLength: Int
    /**
     * Menu resource for SELECTOR fields; 0 means none, and showMenu then returns without doing
     * anything.
     */
    @JvmField val menuResId: Int
    /**
     * Id of the last item passed to showMenu; 0 until then.
     */
    var selectedMenuId: Int = 0
    /**
     * Lookup table for use in car picker dialog.
     *
     * Structure of this table is as follows:
     * <MARK>
     *  <MODEL-1>
     *  <MODEL-2>
     *  ...
     *  <MODEL-N>
     * <MARK-2>
     *  <MODEL-1>
     *  <MODEL-2>
     *  ...
     *  <MODEL-N-2>
     * ...
     */
    var carMarksAndModels: LinkedHashMap<String, List<String>>? = null
        set(value) {
            field = value
            // Only CAR_MODEL fields push the new table into an already attached carModelHelper and
            // refresh it; for other types the table is only stored.
            if (type == FieldType.CAR_MODEL) {
                carModelHelper?.let {
                    it.marksAndModels = value
                    it.refreshContent()
                }
            }
        }
    /**
     * Read by the value setter for MASKED_TEXT fields; this class never assigns it itself.
     */
    var maskFilled: Boolean = false
    /**
     * When not blank, setupListeners limits typed input to these characters.
     */
    private val allowedChars: String
    var carModelHelper: CarModelDialog? = null
    var valid = false
    var validateMessage: String = ""
    var callback: Validatable.TabSelectCallback? = null
    /**
     * Once true, clicks on the container no longer open the inline editor.
     */
    @JvmField var editDone = false

    init {
        FrameLayout.inflate(context, R.layout.view_obrodex_field, this)
        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.hintBackgroundAttrs)
        type = typedArray.getInt(6, -1).let { if (it >= 0) FieldType.values()[it] else FieldType.EDIT_TEXT }
        label = typedArray.getString(0)
            ?: throw Error("Field label is empty")
        hint = typedArray.getString(3) ?:""
        // Runs after type is assigned, because the value setter branches on type.
        updateValue(typedArray.getString(1) ?: "")
        menuResId = typedArray.getResourceId(10, 0)
        minLength = typedArray.getInt(12, 0)
        maxLength = typedArray.getInt(9, 0)
        allowedChars = typedArray.getString(4) ?: ""
        // The caps filter replaces the EditText's filter array rather than appending to it.
        if (typedArray.getBoolean(14, false)) {
            findViewById<EditText>(R.id.edit_text).filters = arrayOf(InputFilter.AllCaps())
        }
        if (maxLength > 0) {
            // The length filter is appended to the existing array, so an AllCaps filter from the
            // line above is kept.
            findViewById<EditText>(R.id.edit_text).filters =
                findViewById<EditText>(R.id.edit_text).filters + InputFilter.LengthFilter(maxLength)
        }

        typedArray.getDrawable(2)?.let {
            findViewById<ConstraintLayout>(R.id.container).background = it
        }

        findViewById<TextView>(R.id.field_label).text = label
        if (hint.isNotBlank()) {
            findViewById<TextView>(R.id.field_hint).text = hint
            findViewById<TextView>(R.id.field_hint).visibility = VISIBLE
        }

        // Text-like types get inline editing through setupListeners. Picker types get only a
        // container click listener, and DISABLED gets neither, only a disabled EditText.
        when (type) {
            FieldType.MASKED_TEXT -> {
                val mask = typedArray.getString(13)
                    ?: throw Error("Mask is not set")
                val customNotations = arrayListOf<Notation>()
                // Optional extra characters are available to the mask as the 'U' notation
                typedArray.getString(5)?.let {
                    customNotations.add(Notation('U', it, false))
                }

                // The mask listener reports changes through a MaskChangedListener built around
                // this field.
                MaskedTextChangedListener.installOn(
                    findViewById<EditText>(R.id.edit_text),
                    mask,
                    customNotations = customNotations,
                    valueListener = MaskChangedListener(this)
                )

                setupListeners()
            }
            FieldType.PASSWORD -> {
                findViewById<EditText>(R.id.edit_text).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

                setupListeners()
            }
            FieldType.EMAIL -> {
                findViewById<EditText>(R.id.edit_text).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

                setupListeners()
            }
            FieldType.NUMBER -> {
                findViewById<EditText>(R.id.edit_text).inputType = InputType.TYPE_CLASS_NUMBER

                setupListeners()
            }
            FieldType.SELECTOR -> {
                findViewById<ConstraintLayout>(R.id.container).setOnClickListener(
                    FieldMenuClickListener(this)
                )
            }
            FieldType.EDIT_TEXT -> {
                setupListeners()
            }
            FieldType.DATE_PICKER -> {
                // Each limit reads as -1 when absent and is passed unchanged to
                // DatePickerClickListener.
                val minDate = typedArray.getInt(7, -1)
                val maxDay = typedArray.getInt(8, -1)
                val maxeYear = typedArray.getInt(11, -1)
                findViewById<ConstraintLayout>(R.id.container).setOnClickListener(
                    DatePickerClickListener(this, maxeYear, maxDay, minDate)
                )
            }
            FieldType.CAR_MODEL -> {
                findViewById<ConstraintLayout>(R.id.container).setOnClickListener(
                    CarPickerClickListener(this)
                )
            }
            FieldType.DISABLED -> {
                findViewById<EditText>(R.id.edit_text).isEnabled = false
            }
        }

        // Recycled only after the when block, because the MASKED_TEXT and DATE_PICKER branches
        // still read attributes.
        typedArray.recycle()
    }

    /**
     * Joins mark and model with "↔", which mark and model split apart again and the value setter
     * shows as a space. For example, "A" and "B" are stored as "A↔B" and shown as "A B".
     */
    override fun onModelChosen(mark: String, model: String) {
        updateValue("$mark↔$model")
    }

    /**
     * Returns the flag computed on the last value write, not a fresh check.
     */
    override fun isValid(): Boolean {
        return valid
    }

    /**
     * month is in Calendar's zero-based form, so month 0 is formatted as "01". The time-of-day
     * fields keep the current time, which the pattern drops.
     */
    override fun onDateChosen(year: Int, month: Int, day: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, day)
        val format = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        updateValue(format.format(calendar.time))
    }

    /**
     * If the editor has focus, clearing it fires the focus listener, which commits the text into
     * value. The flag then blocks further inline editing.
     */
    fun finishEditing() {
        AppUtils.hideKeyboard(context, findViewById<EditText>(R.id.edit_text))
        findViewById<EditText>(R.id.edit_text).clearFocus()
        editDone = true
    }

    /**
     * Clicking the container hides the static views and shows the EditText, prefilled with the raw
     * stored value rather than the masked or spaced display form. Losing focus reverses the swap.
     */
    private fun setupListeners() {
        findViewById<EditText>(R.id.edit_text).hint = label
        if (allowedChars.isNotBlank()) {
            // Allowed characters force the number input class, so the soft keyboard is numeric
            // while the key listener accepts only those characters.
            findViewById<EditText>(R.id.edit_text).inputType = InputType.TYPE_CLASS_NUMBER
            findViewById<EditText>(R.id.edit_text).keyListener = DigitsKeyListener.getInstance(
                allowedChars
            )
        }
        findViewById<ConstraintLayout>(R.id.container).setOnClickListener {
            if (!editDone) {
                findViewById<TextView>(R.id.field_label).visibility = View.GONE
                findViewById<TextView>(R.id.field_hint).visibility = View.GONE
                findViewById<TextView>(R.id.field_value).visibility = View.GONE
                findViewById<EditText>(R.id.edit_text).setText(value)
                findViewById<EditText>(R.id.edit_text).visibility = View.VISIBLE
                findViewById<EditText>(R.id.edit_text).requestFocus()
            }
        }
        // On blur, the EditText text becomes the value, which revalidates it. The static views
        // return, but the hint row returns only if a hint is set.
        findViewById<EditText>(R.id.edit_text).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                findViewById<EditText>(R.id.edit_text).visibility = View.GONE
                value = findViewById<EditText>(R.id.edit_text).text.toString()

                findViewById<TextView>(R.id.field_label).visibility = View.VISIBLE
                if (hint.isNotBlank()) {
                    findViewById<TextView>(R.id.field_hint).visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.field_value).visibility = View.VISIBLE
            }
        }
        findViewById<EditText>(R.id.edit_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Reads the EditText directly rather than s, so each edit writes value and
                // notifies callback.
                value = findViewById<EditText>(R.id.edit_text).text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Finds the item with this id in the menu resource and takes its title as the value. The
     * PopupMenu is used only to inflate the menu and is never shown.
     */
    fun showMenu(menuItemId: Int) {
        if (menuResId == 0) {
            return
        }
        selectedMenuId = menuItemId
        val pm = PopupMenu(context, findViewById<ConstraintLayout>(R.id.container))
        pm.menuInflater.inflate(menuResId, pm.menu)
        updateValue(pm.menu.findItem(menuItemId).title.toString())
    }

    /**
     * Text before the first "↔", or the whole value when there is no separator; for example, "A↔B"
     * gives "A".
     */
    val mark: String
        get() = value.split("↔").getOrNull(0) ?: ""

    /**
     * Text after the first "↔", or empty when there is no separator.
     */
    val model: String
        get() = value.split("↔").getOrNull(1) ?: ""

    fun findCachedView(id: Int): View? = findViewById(id)

    // The accessors under the names the form's Kotlin callers use.
    @JvmName("readValue") fun getValue(): String = value
    @JvmName("writeValue") fun setValue(v: String) { value = v }
    @JvmName("readSelectedMenuId") fun getSelectedMenuId(): Int = selectedMenuId

    /**
     * Writes value first, then the EditText. For types with the text watcher, setText writes value
     * once more from the same text.
     */
    fun updateValue(v: String) {
        value = v.trim()
        findViewById<EditText>(R.id.edit_text).setText(v.trim())
    }

    /**
     * After restoring, non-empty EditText text is copied into value, so the shown value and
     * validity match it. Empty text leaves the value set in init.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)
        findViewById<EditText>(R.id.edit_text).onRestoreInstanceState(state)
        if (findViewById<EditText>(R.id.edit_text).text.isNotEmpty()) {
            value = findViewById<EditText>(R.id.edit_text).text.toString()
        }
    }

    /**
     * Passes the flag on to the inner EditText, whose saved text onRestoreInstanceState copies
     * back.
     */
    override fun setSaveEnabled(enabled: Boolean) {
        super.setSaveEnabled(enabled)
        findViewById<EditText>(R.id.edit_text).isSaveEnabled = enabled
    }

    /**
     * Order matters: init maps the attribute's integer to a constant by position.
     */
    enum class FieldType {
        EDIT_TEXT,
        MASKED_TEXT,
        DATE_PICKER,
        CAR_MODEL,
        SELECTOR,
        NUMBER,
        DISABLED,
        EMAIL,
        PASSWORD
    }
}
