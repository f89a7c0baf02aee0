/*
 * Appends the digit 9 to the PIN field of the PinFragment it was built with, once per click.
 */
package app.squadron.handlers;

import android.view.View;

public class DigitNineListener implements View.OnClickListener {

    public final PinFragment pinFragment;

    public DigitNineListener(PinFragment pinFragment) {
        this.pinFragment = pinFragment;
    }

    @Override
    public void onClick(View view) {
        // pinView is assigned in onViewCreated, so this only works after the fragment's view
        // exists.
        pinFragment.pinView.append("9");
    }
}
