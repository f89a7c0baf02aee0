/*
 * Keypad handler that appends the digit "6" to AuthFragment's pinView on every click.
 */
package app.squadron.handlers;

import android.view.View;

public final class SixDigitListener implements View.OnClickListener {
  public final AuthFragment owner;

  public SixDigitListener(AuthFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    this.owner.pinView.append("6");
  }

}
