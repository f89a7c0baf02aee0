/*
 * Appends the digit 8 to the given PinFragment's PIN view on every click, whichever view was
 * clicked.
 */
package app.squadron.handlers;

import android.view.View;

public class DigitKeyClickListener implements View.OnClickListener {
    public final PinFragment input;

    public DigitKeyClickListener(PinFragment input) {
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        this.input.pinView.append("8");
    }
}
