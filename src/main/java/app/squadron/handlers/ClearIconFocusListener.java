/*
 * Focus listener for the AuthFragment email field that reacts only when focus leaves the field
 * while emailValid is false.
 */
package app.squadron.handlers;

import android.view.View;

import app.squadron.isuzu.R;

public final class ClearIconFocusListener implements View.OnFocusChangeListener {
    public final AuthFragment owner;

    public ClearIconFocusListener(final AuthFragment authFragment) {
        owner = authFragment;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        // Show the clear icon once the field loses focus
        if (!hasFocus && !owner.emailValid) {
            // Resource id 0 leaves the left, top and bottom slots empty. Only the right-hand
            // drawable is set.
            owner.emailEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
        }
    }
}
