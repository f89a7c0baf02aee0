/*
 * Keypad handler that appends the digit 9 to the owning auth fragment's pinView each time it is
 * clicked.
 */
package app.squadron.handlers;

import android.view.View;

public final class DigitKeyListener implements View.OnClickListener {

    public final AuthFragment owner;

    public DigitKeyListener(AuthFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.pinView.append("9");
    }
}
