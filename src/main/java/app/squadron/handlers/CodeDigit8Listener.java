/*
 * Keypad button handler that appends the digit 8 to the owning AuthFragment's pinView on each tap.
 */
package app.squadron.handlers;

import android.view.View;

public final class CodeDigit8Listener implements View.OnClickListener {
    public final AuthFragment owner;

    public CodeDigit8Listener(AuthFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.pinView.append("8");
    }
}
