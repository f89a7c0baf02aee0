/*
 * Shows a close icon at the end of the fragment's phone field when that field loses focus while
 * the fragment's phoneValid flag is false.
 */
package app.squadron.handlers;

import android.view.View;

import app.squadron.isuzu.R;

import java.util.Objects;

/**
 * When the phone field loses focus while the number is invalid, shows the close icon at its end.
 */
public final class PhoneClearIconFocusListener implements View.OnFocusChangeListener {
    public final AuthFragment owner;

    public PhoneClearIconFocusListener(AuthFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        AuthFragment fragment = this.owner;
        Objects.requireNonNull(fragment);
        // Nothing is cleared here on regaining focus or on a valid number; the icon stays as last
        // set.
        if (!hasFocus && !fragment.phoneValid) {
            // A zero means no drawable, so this also removes any start, top or bottom icon the
            // field had.
            fragment.phoneEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
        }

    }
}
