/*
 * Deletes the last character of the PinFragment's PIN field on each click.
 */
package app.squadron.handlers;

import android.view.View;

public class EraseClickListener implements View.OnClickListener {

    public final PinFragment pinFragment;

    public EraseClickListener(PinFragment pinFragment) {
        this.pinFragment = pinFragment;
    }

    @Override
    public void onClick(View view) {
        // This guard prevents the empty case, where substring would get end index -1 and throw.
        // Example: "123" becomes "12".
        if (pinFragment.pinView.length() > 0) {
            String str = pinFragment.pinView.getText().toString();
            pinFragment.pinView.setText(str.substring(0, str.length() - 1));
        }
    }
}
