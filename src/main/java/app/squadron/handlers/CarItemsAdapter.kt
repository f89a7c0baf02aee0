/*
 * Backs a RecyclerView of EditableField rows with two row kinds, chosen by each field's mode: a
 * delete row and an editable row. Binding copies a field into an editable holder, checks its
 * stored label with validate, and attaches either an input-mask watcher or a
 * FormattingTextWatcher. The holder's valid flag, set by validate, drives both refreshIcon and
 * saveEdit. saveEdit writes an accepted value back into the field and reports it through
 * ItemChangeListener. Watchers are tracked per holder so that a rebind can detach them.
 */
package app.squadron.handlers

import android.content.Context
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.crypto.FocusAwareMaskWatcher
import app.crypto.StringUtils
import app.squadron.isuzu.R
import com.redmadrobot.inputmask.helper.AffinityCalculationStrategy
import com.redmadrobot.inputmask.model.Notation
import java.util.Collections

/**
 * items is read by index on every bind and view-type lookup, so its contents must match what the
 * RecyclerView has been told.
 */
class CarItemsAdapter(@JvmField var context: Context, @JvmField var items: ArrayList<EditableField>, @JvmField var listener: ItemChangeListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)

        return if (viewType == DELETE_ITEM)
            DeleteViewHolder(inflater.inflate(R.layout.list_item_delete_car, parent, false))
        else
            SwitcherViewHolder(inflater.inflate(R.layout.main_nots_list_switcher, parent, false))
    }

    /**
     * Holders are reused, so each bind removes the text watcher added by the previous bind before
     * adding its own.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        val item = items[pos]
        when (getItemViewType(pos)) {
            // Delete rows need no per-position data, because their click listener is attached once
            // in the holder's init.
            DELETE_ITEM -> {

            }
            else -> {
                (viewHolder as SwitcherViewHolder).apply {
                    // item must be assigned before validate, which reads item.changed and
                    // item.highlighted.
                    this.item = item
                    validate(item.label)

                    title.text = item.value
                    description.text = item.label
                    // Detaching the old watcher and focus listener before setText stops the text
                    // reset from running the previous binding's watcher.
                    textWatcher?.let { editText.removeTextChangedListener(it) }
                    textWatcher = null
                    editText.onFocusChangeListener = null
                    editText.setText(item.label)

                    // Only required fields show editIcon, which is the view carrying
                    // OdometerFieldClickListener.
                    editIcon.visibility = if (item.required) View.VISIBLE else View.GONE

                    if (item.highlighted) {
                        // 'U' accepts capital Cyrillic letters and digits
                        val customNotations = Collections.singletonList(
                                Notation('U', "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЬЪЫЭЮЯ1234567890", false))

                        // In the mask, 0 takes a digit and U the custom notation. Input is
                        // therefore shaped as two digits, two letters or digits, a space and six
                        // digits, such as 12АБ 345678, which fits the highlighted pattern in
                        // validate.
                        val forwarding = ForwardingCallback(this)
                        val watcher = FocusAwareMaskWatcher("[00UU] [000000]", emptyList(), customNotations,
                                AffinityCalculationStrategy.WHOLE_STRING, true, false, editText, null, forwarding)
                        // The same watcher serves as both text and focus listener, and storing it
                        // lets the next bind remove it.
                        textWatcher = watcher
                        editText.addTextChangedListener(watcher)
                        editText.onFocusChangeListener = watcher
                    } else {
                        // Plain fields get a FormattingTextWatcher for this holder and item, and
                        // it is also recorded for removal.
                        editText.addTextChangedListener(FormattingTextWatcher(this, item).also { textWatcher = it })
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(pos: Int): Int {
        // Only DELETE_BUTTON mode yields a delete row; every other mode becomes an editable row.
        return if (items[pos].mode == EditableField.FieldMode.DELETE_BUTTON) DELETE_ITEM else SWITCHER_ITEM
    }

    companion object {
        const val SWITCHER_ITEM = 1
        const val DELETE_ITEM = 2
    }

    inner class DeleteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField val adapter = this@CarItemsAdapter

        init {
            // The whole row is the delete target, and the listener is set once per holder rather
            // than on each bind.
            view.setOnClickListener(DeleteCarClickListener(this))
        }
    }

    inner class SwitcherViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        @JvmField val adapter = this@CarItemsAdapter
        lateinit var item: EditableField
        @JvmField val editText: EditText = view.findViewById(R.id.editText)
        @JvmField val editIcon = view.findViewById<ImageView>(R.id.editIcon)

        @JvmField val title = view.findViewById<TextView>(R.id.title)
        @JvmField val description = view.findViewById<TextView>(R.id.description)

        lateinit var inputManager: InputMethodManager

        /**
         * Written only by validate and read by refreshIcon and saveEdit; it stays false until the
         * first bind.
         */
        @JvmField var valid = false

        @JvmField var textWatcher: TextWatcher? = null

        init {
            // The Done action on the keyboard is handled by EditorActionListener.
            editText.imeOptions = EditorInfo.IME_ACTION_DONE
            editText.setOnEditorActionListener(EditorActionListener(this))
            inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            // INVISIBLE hides the switcher while keeping its layout space.
            view.findViewById<View>(R.id.switcher).visibility = View.INVISIBLE
            editIcon.setOnClickListener(OdometerFieldClickListener(this))
            // Capital letters are the default, matching the uppercase-only patterns in validate.
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        }

        /**
         * The pattern depends on item state. Changed fields need one Cyrillic capital, three
         * digits, two capitals and two or three digits, so А123ВС77 passes. Unchanged highlighted
         * fields need four capitals or digits, a space and six digits. Other fields need only
         * non-blank text. Empty text counts as valid in both patterned cases, and value must be
         * non-null there or !! throws.
         */
        fun validate(value: String?) {
            var isValid = false
            if (item.changed) {
                if (value!!.isNotEmpty()) {
                    isValid = value.matches("^[А-Я][\\d]{3}[А-Я]{2}[\\d]{2,3}\$".toRegex())
                } else {
                    isValid = true
                }
            } else {
                if (item.highlighted) {
                    if (value!!.isNotEmpty()) {
                        isValid = value.matches("^[А-ЯA-Z\\d]{4} [\\d]{6}\$".toRegex())
                    } else {
                        isValid = true
                    }
                } else {
                    isValid = StringUtils.isNotBlank(value)
                }
            }

            valid = isValid
        }

        /**
         * Shows the done or close icon from the last validate result, without checking the text
         * again.
         */
        fun refreshIcon() {
            val resourceId = if (valid) R.drawable.ic_done else R.drawable.ic_close
            editIcon.setImageDrawable(ResourcesCompat.getDrawable(context.resources, resourceId, context.theme))
        }

        /**
         * Leaves edit mode using valid from the last validate call rather than checking the
         * current text. A valid value that differs from the shown description updates the field
         * and notifies listener once. An unchanged value sends nothing, and an invalid one is
         * discarded by restoring the stored label.
         */
        fun saveEdit() {
            item.editing = false
            editIcon.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_edit, context.theme))
            editText.visibility = View.GONE
            description.visibility = View.VISIBLE

            if (valid) {
                val newValue = editText.text.toString()
                if (!description.text.equals(newValue)) {
                    item.label = newValue
                    description.text = newValue
                    listener.onInfoRowClicked(item)
                }
            } else {
                editText.setText(item.label)
            }
            editText.clearFocus()
        }
    }

    /**
     * Called from saveEdit only after a valid, changed value has been stored in the item.
     */
    interface ItemChangeListener {
        fun onInfoRowClicked(item: EditableField)
    }

}
