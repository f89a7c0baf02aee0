/*
 * Keypad button handler that appends the digit 3 to the PinFragment's pinView on each tap.
 */
package app.squadron.handlers;

import android.view.View;

public class PinDigit3Listener implements View.OnClickListener {
    public final PinFragment pad;

    public PinDigit3Listener(PinFragment dialog) {
        this.pad = dialog;
    }

    @Override
    public void onClick(View v) {
        pad.pinView.append("3");

    }
}
