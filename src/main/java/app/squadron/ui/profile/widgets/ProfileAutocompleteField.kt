/*
 * A labelled text field whose editor offers a dropdown of address suggestions. The constructor
 * inflates the layout, reads the label and initial value from styled attributes, and attaches
 * click, focus, text and item listeners, each given the field itself. Callers push results into
 * suggestions. finishEditing closes the editor and shows the static value view. The stored value
 * decides whether the label or the hint is visible.
 */
package app.squadron.ui.profile.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.squadron.Network.response.DadataSuggestion
import app.squadron.util.StyleableIds
import app.squadron.isuzu.R
import app.obrodex.ui.adapters.AddressSuggestionAdapter
import app.squadron.ui.profile.listeners.AutocompleteClickListener
import app.squadron.ui.profile.listeners.AutocompleteTextWatcher
import app.squadron.ui.profile.listeners.FocusChangeListener
import app.squadron.ui.profile.listeners.SuggestionClickListener
import kotlinx.android.synthetic.main.view_profile_autocomplete_field.view.*
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject

class ProfileAutocompleteField : FrameLayout {
    val label: String
    private var value: String = ""
    var suggestions: List<DadataSuggestion> = listOf()
        set(value) {
            field = value
            // Each new list sets canDismiss to false; in this code only finishEditing sets it back
            // to true, just before it dismisses the dropdown.
            autocomplete_view.canDismiss = false
            adapter.suggestions = value
            adapter.notifyDataSetChanged()
        }
    private lateinit var adapter: AddressSuggestionAdapter
    /**
     * Created as a PublishSubject, so subscribers get only strings emitted after they subscribe.
     */
    val textChangeSubject: Subject<String> = PublishSubject.create<String>()
    var selectedItem: DadataSuggestion? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, DEFAULT_STATE) {
        View.inflate(context, R.layout.view_profile_autocomplete_field, this)
        val typedArray = context
                .obtainStyledAttributes(attrs, StyleableIds.baseAttrs)
        // Attribute 0 is the label, attribute 1 the initial value.
        label = typedArray.getString(0)
                ?: throw Error("Field label is empty")
        // Runs after inflation, so the value view and editor already exist. A missing value
        // attribute becomes an empty text, which leaves the label visible.
        replaceText(typedArray.getString(1) ?: "")
        field_label.text = label
        field_hint.text = label
        typedArray.recycle()
        autocomplete_view.hint = label
        container.setOnClickListener(AutocompleteClickListener(this))
        autocomplete_view.onFocusChangeListener = FocusChangeListener(this)
        autocomplete_view.addTextChangedListener(AutocompleteTextWatcher(this))
        autocomplete_view.onItemClickListener = SuggestionClickListener(this)
        autocomplete_view.setDropDownBackgroundResource(R.color.white)
        // The lateinit adapter must be set before suggestions is assigned, because the setter uses
        // it and would throw otherwise.
        adapter = AddressSuggestionAdapter(autocomplete_view.context, android.R.layout.simple_dropdown_item_1line)
        autocomplete_view.setAdapter(adapter)
    }

    fun setValid(valid: Boolean) {
        // Validity is not displayed by this field.
    }

    fun setValue(value: String) {
        field_value.text = value
        this.value = value
    }

    fun getValue(): String {
        return value
    }

    fun replaceText(text: String) {
        setValue(text)
        val editable = autocomplete_view.editableText
        // Replaces the editor's whole range. For example, old text "abc" with new text "" replaces
        // positions 0 to 3 with nothing.
        editable.replace(0, editable.length, text, 0, text.length)
        updateLabelVisibility()
    }

    fun updateLabelVisibility() {
        // Blank means empty or whitespace only. A value of "  " therefore still shows the label
        // and hides the hint.
        if(value.isNotBlank()) {
            field_label.visibility = View.GONE
            field_hint.visibility = View.VISIBLE
        } else {
            field_label.visibility = View.VISIBLE
            field_hint.visibility = View.GONE
        }
    }

    companion object {
        @JvmStatic
        fun finishEditing(fieldView: ProfileAutocompleteField) {
            fieldView.autocomplete_view.canDismiss = true
            fieldView.autocomplete_view.dismissDropDown()
            fieldView.autocomplete_view.visibility = View.GONE
            // Without a selected suggestion, the typed text is cleared. Only a chosen item's text
            // survives the end of editing.
            if (fieldView.selectedItem == null) {
                fieldView.replaceText("")
            }
            fieldView.field_value.visibility = View.VISIBLE
            fieldView.updateLabelVisibility()
        }

        const val DEFAULT_STATE = 0
    }
}
