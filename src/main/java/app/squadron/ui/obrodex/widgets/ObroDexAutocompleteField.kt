/*
 * A labelled form field that shows a chosen value as text and switches to an autocomplete input
 * backed by a suggestion adapter. Construction inflates the layout, reads type, label and initial
 * text from styled attributes, then attaches click, focus, text and item listeners and the adapter
 * to the inner AutocompleteView. Setting suggestions refills the adapter and locks the dropdown
 * open; restoreLabelMode unlocks and closes it and returns to label mode. Validity follows whether
 * a suggestion has been selected, and every value change is reported to the TabSelectCallback.
 */
package app.squadron.ui.obrodex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.obrodex.fieldlisteners.AutocompleteClickListener
import app.obrodex.fieldlisteners.AutocompleteFocusLossListener
import app.obrodex.fieldlisteners.AutocompleteItemClickListener
import app.obrodex.fieldlisteners.AutocompleteTextWatcher
import app.obrodex.fieldlisteners.Validatable
import app.obrodex.ui.adapters.AddressSuggestionAdapter
import app.squadron.Network.request.DadataSuggestionsBound
import app.squadron.Network.request.getCityBound
import app.squadron.Network.response.DadataSuggestion
import app.squadron.isuzu.R
import app.squadron.util.StyleableIds
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import kotlinx.android.synthetic.main.view_obrodex_autocomplete_field.view.*

class ObroDexAutocompleteField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Validatable {

    val textChangeSubject: Subject<String> = PublishSubject.create()
    var callback: Validatable.TabSelectCallback? = null
    // The setter shows the text in field_value, stores it, recomputes valid and only then notifies
    // the callback, so the callback sees the updated validity.
    var value: String = ""
        set(value) {
            field_value.text = value
            field = value
            // Validity follows selectedItem, not the text: a non-empty value stays invalid until a
            // suggestion is selected.
            valid = selectedItem != null
            callback?.onTabSelected(this)
        }
    val type: AutocompleteType
    val label: String
    var suggestions: List<DadataSuggestion> = listOf()
        set(value) {
            field = value
            // New suggestions keep the dropdown from closing until restoreLabelMode sets
            // canDismiss back to true.
            autocomplete_view.canDismiss = false
            adapter.suggestions = field
            adapter.notifyDataSetChanged()
        }
    var valid: Boolean = false
    var selectedItem: DadataSuggestion? = null

    lateinit var adapter: AddressSuggestionAdapter

    init {
        inflate(context, R.layout.view_obrodex_autocomplete_field, this)

        context.obtainStyledAttributes(attrs, StyleableIds.hintAttrs).apply {
            // A missing attribute gives -1 and falls back to CITY; 0 maps to CITY and 1 to HOUSE
            // by enum order.
            val typeValue = getInt(3, -1)
            type =
                    if (typeValue >= 0) AutocompleteType.values()[typeValue] else AutocompleteType.CITY
            // A missing label stops construction with an Error.
            label = getString(0) ?: throw Error("Field label is empty")
            // This runs before the listeners below are attached and while callback is still null,
            // so the initial text notifies nobody.
            setInputText(getString(1) ?: "")
            field_label.text = label

            recycle()
        }

        autocomplete_view.hint = label

        container.setOnClickListener(AutocompleteClickListener(this))
        autocomplete_view.onFocusChangeListener = AutocompleteFocusLossListener(this)
        autocomplete_view.addTextChangedListener(AutocompleteTextWatcher(this))
        autocomplete_view.onItemClickListener = AutocompleteItemClickListener(this)
        autocomplete_view.setDropDownBackgroundResource(R.color.white)

        adapter = AddressSuggestionAdapter(
            autocomplete_view.context,
            android.R.layout.simple_dropdown_item_1line
        )
        autocomplete_view.setAdapter(adapter)
    }

    override fun isValid() = valid

    // The accessors under the names the form's Kotlin callers use.
    @JvmName("readValue") fun getValue(): String = value
    @JvmName("writeValue") fun setValue(v: String) { value = v }
    @JvmName("writeSelectedItem") fun setSelectedItem(item: DadataSuggestion?) { selectedItem = item }

    fun setInputText(value: String) {
        this.value = value
        // Replaces the whole editable text so the input matches the value already shown in
        // field_value.
        autocomplete_view.editableText.replace(0, autocomplete_view.editableText.length, value, 0, value.length)
    }

    // Only CITY fields pass a bound; HOUSE fields return null.
    fun getBounds(): DadataSuggestionsBound? =
        when (type) {
            AutocompleteType.HOUSE -> null
            AutocompleteType.CITY -> getCityBound()
        }


    enum class AutocompleteType {
        CITY,
        HOUSE
    }

    companion object {

        private const val DEFAULT_INDEX = 0

        // Closes the input and shows the label with the value again; clears the text when nothing was picked
        @JvmStatic
        fun restoreLabelMode(field: ObroDexAutocompleteField) {
            // Must come first, because AutocompleteView ignores dismissDropDown while canDismiss
            // is false.
            field.autocomplete_view.canDismiss = true
            field.autocomplete_view.dismissDropDown()
            field.autocomplete_view.visibility = View.GONE
            // Clearing goes through setInputText, so value becomes empty, valid becomes false and
            // the callback is notified.
            if (field.selectedItem == null)
                field.setInputText("")
            field.field_label.visibility = View.VISIBLE
            field.field_value.visibility = View.VISIBLE
        }
    }
}
