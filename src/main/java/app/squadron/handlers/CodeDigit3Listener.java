/*
 * Keypad button handler that appends the digit 3 to the owning AuthFragment's pinView on each tap.
 */
package app.squadron.handlers;

import android.view.View;

public final class CodeDigit3Listener implements View.OnClickListener {
    public final AuthFragment owner;

    public CodeDigit3Listener(AuthFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.pinView.append("3");

    }
}
