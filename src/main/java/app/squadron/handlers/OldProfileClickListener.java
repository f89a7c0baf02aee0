/*
 * Click handler on a switcher row of ProfileFieldAdapter. It reads the row's item from the holder
 * at click time, so a recycled holder passes whichever item it is bound to at that moment.
 */
package app.squadron.handlers;

import android.view.View;

import app.squadron.ui.OldProfileScreen;

/**
 * Click on a switcher row; forwards the row's item to the profile screen.
 */
public final class OldProfileClickListener implements View.OnClickListener {
    public final ProfileFieldAdapter.SwitcherFieldHolder holder;

    public OldProfileClickListener(ProfileFieldAdapter.SwitcherFieldHolder switcherFieldHolder) {
        this.holder = switcherFieldHolder;
    }

    @Override
    public final void onClick(View view) {
        // The adapter's listener must be an OldProfileScreen, otherwise this cast throws.
        ((OldProfileScreen) holder.adapter.listener).onItemClick(holder.item);
    }
}
