/*
 * Keypad listener that shortens the owner's pinView text by one character.
 */
package app.squadron.handlers;

import android.view.View;

/**
 * Auth keypad erase button: removes the last digit of the PIN field.
 */
public final class BackspaceClickListener implements View.OnClickListener {
    public final AuthFragment owner;

    public BackspaceClickListener(AuthFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The length check stops an empty field from calling substring(0, -1), which would throw.
        if (owner.pinView.length() > 0) {
            String str = owner.pinView.getText().toString();
            owner.pinView.setText(str.substring(0, str.length() - 1));
        }
    }
}
