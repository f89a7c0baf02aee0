/*
 * Opens the authentication screen when the car list header is clicked. It starts from the
 * CarListScreen that owns the header's adapter, and a fixed flag value replaces any flags already
 * on the intent.
 */
package app.squadron.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.squadron.ui.AuthScreen;
import app.squadron.ui.CarListScreen;

public final class AuthScreenLaunchClickListener implements View.OnClickListener {
    public final CarListAdapter.HeaderViewHolder owner;

    public AuthScreenLaunchClickListener(CarListAdapter.HeaderViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        Activity activity = (CarListScreen) this.owner.adapter.screen;
        Intent intent = new Intent(activity, AuthScreen.class);
        intent.setFlags(268468224);
        activity.startActivity(intent);
    }
}
