/*
 * Dialog click listener that sets the AuthFragment's type to 42 and then calls updateLayout,
 * ignoring which button index n was pressed.
 */
package app.squadron.handlers;

import android.content.DialogInterface;

public final class ResetDialogClickListener implements DialogInterface.OnClickListener {
    public final AuthFragment owner;

    public ResetDialogClickListener (AuthFragment authFragment) {
        this.owner = authFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        AuthFragment authFragment = this.owner;
        authFragment.type = 42;
        authFragment.updateLayout();
    }
}
