/*
 * Runs when a geozone deletion completes. It logs the event, shows the geofence_save_success toast
 * on the ScreenGeozone it holds, then finishes that screen, so the toast appears as the screen
 * closes.
 */
package app.squadron.handlers;

import android.app.Activity;

import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.squadron.isuzu.R;
import app.squadron.ui.ScreenGeozone;

import io.reactivex.rxjava3.functions.Action;

public final class GeozoneDeleteSuccessTask implements Action {
    public final ScreenGeozone screen;

    public GeozoneDeleteSuccessTask(ScreenGeozone screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        Activity activity = this.screen;
        DebugLog.logDebug("Delete geozone success", activity.getClass());
        AppUtils.showToast(activity, activity.getString(R.string.geofence_save_success));
        activity.finish();
    }
}
