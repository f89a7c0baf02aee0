/*
 * Click handler that forwards every click to AuthFragment.handleContinue, whichever view was
 * clicked.
 */
package app.squadron.handlers;

import android.view.View;

public final class ProfileOwnerClickListener implements View.OnClickListener {
  public final AuthFragment owner;

  public ProfileOwnerClickListener(AuthFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    this.owner.handleContinue();
  }

}
