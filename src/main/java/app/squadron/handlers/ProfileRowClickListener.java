/*
 * Click handler for an avatar row in ProfileFieldAdapter that forwards the row's item to the
 * adapter's listener, taken as an OldProfileScreen.
 */
package app.squadron.handlers;

import android.view.View;

import app.squadron.ui.OldProfileScreen;

public final class ProfileRowClickListener implements View.OnClickListener {

    public final ProfileFieldAdapter.AvatarFieldHolder holder;

    public ProfileRowClickListener(ProfileFieldAdapter.AvatarFieldHolder avatarFieldHolder) {
        this.holder = avatarFieldHolder;
    }


    @Override
    public final void onClick(View view) {
        ProfileFieldAdapter.AvatarFieldHolder holder = this.holder;
        // The cast throws ClassCastException if the adapter's listener is any other type.
        OldProfileScreen listener = (OldProfileScreen) holder.adapter.listener;

        listener.onItemClick(holder.item);

    }
}
