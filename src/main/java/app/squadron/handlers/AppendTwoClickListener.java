/*
 * Click listener that appends the character "2" to the owning PinFragment's pinView on every
 * click.
 */
package app.squadron.handlers;

import android.view.View;

public class AppendTwoClickListener implements View.OnClickListener {
    public final PinFragment owner;

    public AppendTwoClickListener(PinFragment PinFragment) {
        this.owner = PinFragment;
    }

    @Override
    public void onClick(View view) {
        this.owner.pinView.append("2");
    }
}
