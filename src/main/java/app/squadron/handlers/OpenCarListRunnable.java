/*
 * Opens CarListScreen from the SettingsScreen that hosts a CarInfoFragment, as the completion
 * action of an RxJava chain. It starts the activity only while the host is resumed. Otherwise it
 * sets the host's shouldOpenCarList flag instead. If the fragment has no activity, nothing
 * happens.
 */
package app.squadron.handlers;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import app.squadron.ui.CarListScreen;
import app.squadron.ui.SettingsScreen;

import io.reactivex.rxjava3.functions.Action;

public final class OpenCarListRunnable implements Action {
    public final CarInfoFragment fragment;

    public OpenCarListRunnable(CarInfoFragment carInfoFragment) {
        this.fragment = carInfoFragment;
    }

    @Override // reactive.core.common.functions.TaskRunnable
    public final void run() {
        // The cast requires the host activity to be a SettingsScreen. A null host means the
        // fragment is detached.
        SettingsScreen activity = (SettingsScreen) this.fragment.getActivity();
        if (activity != null) {
            if (activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                Intent intent = new Intent(activity, CarListScreen.class);
                // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
                intent.setFlags(335544320);
                activity.startActivity(intent);
                return;
            }
            // The host is not resumed here, so the request is recorded on the activity rather than
            // starting a new screen.
            activity.shouldOpenCarList = true;
        }
    }
}
