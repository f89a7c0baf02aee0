/*
 * Click handler for a date row in ProfileFieldAdapter that forwards the row's item to the
 * adapter's listener, taken as an OldProfileScreen.
 */
package app.squadron.handlers;

import android.view.View;

import app.squadron.ui.OldProfileScreen;

public final class ProfileItemClickListener implements View.OnClickListener {

    public final ProfileFieldAdapter.DateFieldHolder holder;

    public ProfileItemClickListener(ProfileFieldAdapter.DateFieldHolder dateFieldHolder) {
        this.holder = dateFieldHolder;
    }


    @Override
    public final void onClick(View view) {
        ProfileFieldAdapter.DateFieldHolder holder = this.holder;
        // The cast throws ClassCastException if the adapter's listener is any other type.
        OldProfileScreen listener = (OldProfileScreen) holder.adapter.listener;

        listener.onItemClick(holder.item);

    }
}
