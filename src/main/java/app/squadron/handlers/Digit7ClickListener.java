package app.squadron.handlers;

import android.view.View;

/**
 * Each tap appends one "7" to the PIN view; length limits are left to that view.
 */
public final class Digit7ClickListener implements View.OnClickListener {
    public final AuthFragment input;

    /**
     * Key Listener for Digit 7
     * @param view
     *             View that generated event
     */
    @Override
    public final void onClick(View view) {
        input.pinView.append("7");
    }

    public Digit7ClickListener(AuthFragment input) {
        this.input = input;
    }
}
