/*
 * Calls ObroDexAutocompleteField's static restoreLabelMode when focus is lost. The view argument
 * is not checked, so the listener always restores the field it was given at construction.
 */
package app.obrodex.fieldlisteners;

import android.view.View;

import app.squadron.ui.obrodex.widgets.ObroDexAutocompleteField;

/**
 * Focus listener for an autocomplete field; it acts only when focus is lost and leaves the field
 * alone on gain.
 */
public final class AutocompleteFocusLossListener implements View.OnFocusChangeListener {

    /**
     * Set once in the constructor, and the only field this listener acts on.
     */
    public final ObroDexAutocompleteField field;

    public AutocompleteFocusLossListener(ObroDexAutocompleteField obroDexAutocompleteField) {
        this.field = obroDexAutocompleteField;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            // Losing focus switches the field back to label mode.
            ObroDexAutocompleteField.restoreLabelMode(this.field);
        }
    }
}
