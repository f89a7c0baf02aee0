/*
 * Keypad handler that appends the digit "0" to the PinFragment's pinView on every click, using the
 * fragment it was built with.
 */
package app.squadron.handlers;

import android.view.View;

public class ZeroDigitListener implements View.OnClickListener {
    public final PinFragment keypad;

    public ZeroDigitListener(PinFragment keypad) {
        this.keypad = keypad;
    }

    @Override
    public void onClick(View view) {
        keypad.pinView.append("0");
    }
}
