/*
 * Keypad handler that appends the digit "1" to the PinFragment's pinView on every click.
 */
package app.squadron.handlers;

import android.view.View;

public class OneDigitListener implements View.OnClickListener {
    public final PinFragment keypad;

    public OneDigitListener(PinFragment keypad) {
        this.keypad = keypad;
    }

    @Override
    public void onClick(View view) {
        keypad.pinView.append("1");
    }
}
