/*
 * Opens the authentication screen from ScreenMore when clicked. setFlags replaces any flags on the
 * intent with the fixed value before the activity starts.
 */
package app.squadron.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.squadron.ui.AuthScreen;
import app.squadron.ui.ScreenMore;

public final class MoreAuthClickListener implements View.OnClickListener {
    public final ScreenMore screen;

    public MoreAuthClickListener(ScreenMore screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        Activity activity = this.screen;
        Intent intent = new Intent(activity, AuthScreen.class);
        intent.setFlags(268468224);
        activity.startActivity(intent);
    }
}
