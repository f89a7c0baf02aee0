/*
 * Keypad listener that appends "1" to the owner's pinView text; no length check is made here.
 */
package app.squadron.handlers;

import android.view.View;

/**
 * Auth keypad button that adds the digit 1 to the PIN field.
 */
public final class AppendOneClickListener implements View.OnClickListener {
    public final AuthFragment owner;

    public AppendOneClickListener(AuthFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.pinView.append("1");
    }
}
