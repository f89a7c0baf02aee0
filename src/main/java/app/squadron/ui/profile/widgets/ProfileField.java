/*
 * Builds a label-over-input pair in code and fills it from two layout attributes. getValue,
 * applyValue and disableEditing then work on the input alone.
 */
package app.squadron.ui.profile.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.squadron.util.StyleableIds;

/**
 * A labelled text field of the profile and document forms. The layout gives its label and first
 * value (attributes 0 and 1).
 */
public class ProfileField extends LinearLayout {
    public final TextView labelView;
    public final EditText editText;

    public ProfileField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        labelView = new TextView(context);
        editText = new EditText(context);
        // Attribute 0 serves as both the label text and the input's hint. A missing attribute 1
        // gives null, which applyValue turns into an empty input.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.baseAttrs);
        labelView.setText(typedArray.getString(0));
        editText.setHint(typedArray.getString(0));
        applyValue(typedArray.getString(1));
        // The TypedArray is recycled once it has been read, as Android requires for arrays from
        // obtainStyledAttributes.
        typedArray.recycle();
        // Added in this order, the label sits above the input in the vertical layout.
        addView(labelView);
        addView(editText);
    }

    public String getValue() {
        return editText.getText().toString();
    }

    /** Shows the value; null empties the field. */
    public void applyValue(String value) {
        editText.setText(value == null ? "" : value);
    }

    /** The value stays visible but cannot be changed. */
    public void disableEditing() {
        editText.setEnabled(false);
    }
}
