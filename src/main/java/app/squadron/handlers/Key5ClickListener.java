/*
 * Click handler for one AuthFragment key. Each tap adds the character "5" to the end of pinView,
 * whatever it already holds.
 */
package app.squadron.handlers;

import android.view.View;

/**
 * Auth keypad button that adds the digit 5 to the PIN field.
 */
public final class Key5ClickListener implements View.OnClickListener {
    public final AuthFragment owner;

    public Key5ClickListener(AuthFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.pinView.append("5");
    }
}
