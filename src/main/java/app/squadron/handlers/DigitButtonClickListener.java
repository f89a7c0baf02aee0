/*
 * Click handler for one AuthFragment key. Each tap adds the character "2" to the end of the
 * fragment's pinView, whatever it already holds.
 */
package app.squadron.handlers;

import android.view.View;

/**
 * Auth keypad button that adds the digit 2 to the PIN field.
 */
public final class DigitButtonClickListener implements View.OnClickListener {
    public final AuthFragment owner;

    public DigitButtonClickListener(AuthFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.pinView.append("2");
    }
}
