/*
 * Forwards a click on its view to the owning AuthFragment's handleContinue, whichever view was
 * clicked.
 */
package app.squadron.handlers;

import android.view.View;

public final class FragmentClickListener implements View.OnClickListener {
    public final AuthFragment owner;

    public FragmentClickListener(AuthFragment fragment) {
        owner = fragment;
    }


    @Override
    public final void onClick(View view) {
        owner.handleContinue();
    }
}
