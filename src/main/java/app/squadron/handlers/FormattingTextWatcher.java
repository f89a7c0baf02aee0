package app.squadron.handlers;

import android.text.Editable;
import android.text.TextWatcher;

import app.database.AssetReader;

public class FormattingTextWatcher implements TextWatcher {
    public final CarItemsAdapter.SwitcherViewHolder holder;
    public final EditableField model;

    public FormattingTextWatcher(CarItemsAdapter.SwitcherViewHolder holder, EditableField model) {
        this.holder = holder;
        this.model = model;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Handles edits to a row's text field only while model.editing is true. When model.changed is
     * set, it first rewrites the text through AssetReader.formatInput. In both cases the holder
     * then validates the value and refreshes its icon.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        CarItemsAdapter.SwitcherViewHolder viewHolder = holder;
        EditableField row = model;
        if (row.editing) {
            String newValue = editable.toString();
            if (row.changed) {
                // The formatted string is also the one validated below; when changed is false, the
                // raw text is validated instead.
                newValue = AssetReader.formatInput(newValue);
                // detach while replacing the text so this watcher is not triggered again
                viewHolder.editText.removeTextChangedListener(this);
                // This replaces the whole content with the formatted string.
                editable.replace(0, editable.length(), newValue, 0, newValue.length());
                viewHolder.editText.addTextChangedListener(this);
            }

            viewHolder.validate(newValue);
            viewHolder.refreshIcon();
        }
    }
}
