/*
 * Keypad button handler that appends the digit 0 to the auth fragment's PIN view on each click.
 */
package app.squadron.handlers;

import android.view.View;

public final class KeypadZeroClickListener implements View.OnClickListener {
    public final AuthFragment fragment;

    public KeypadZeroClickListener(AuthFragment authFragment) {
        this.fragment = authFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.pinView.append("0");
    }
}
