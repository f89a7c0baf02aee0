/*
 * Key handler for PinFragment rather than AuthFragment. Every tap adds "7" to the end of that
 * fragment's pinView.
 */
package app.squadron.handlers;

import android.view.View;

/**
 * Keypad button that adds the digit 7 to the PIN field.
 */
public class DigitSevenListener implements View.OnClickListener {
    public final PinFragment pad;

    public DigitSevenListener(PinFragment pad) {
        this.pad = pad;
    }

    @Override
    public void onClick(View v) {
        pad.pinView.append("7");
    }
}
