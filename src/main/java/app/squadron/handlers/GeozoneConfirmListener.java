/*
 * Positive-button handler of ScreenGeozone's delete dialog. It builds one Completable for each
 * alert action and each car binding, runs them together, and deletes the geofence only after all
 * of them finish. The chain runs on an IO thread, reports on the main thread, and its subscription
 * is stored on the screen.
 */
package app.squadron.handlers;

import android.content.DialogInterface;

import app.squadron.App;
import app.squadron.isuzu.R;
import app.squadron.ui.ScreenGeozone;
import app.squadron.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Confirms deleting the geozone: its alert actions (GeozoneQueryFunction) and its car bindings are
 * deleted first, then the geofence itself; GeozoneDeleteSuccessTask then closes the screen.
 */
public final class GeozoneConfirmListener implements DialogInterface.OnClickListener {
    public final ScreenGeozone screen;

    public GeozoneConfirmListener(ScreenGeozone screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Demo mode stops here with a toast, before any request is built.
        if (App.demoMode) {
            AppUtils.showToast(screen, screen.getString(R.string.demo_func_unavailable));
            return;
        }
        GeozoneQueryFunction deleteAction = new GeozoneQueryFunction(screen);
        List<Completable> deletes = new ArrayList<>();
        for (String actionId : screen.actionIds) {
            // invoke returns Object, so each result is cast to Completable.
            deletes.add((Completable) deleteAction.invoke(actionId));
        }
        for (Integer geoEntryId : screen.geoEntryIds) {
            deletes.add(screen.apiService.unbindGeofenceVehicleCompletable(geoEntryId));
        }
        // merge subscribes to all the deletes at once, so they run in no fixed order. If any one
        // fails, the others are cancelled, deleteGeofence is skipped and the error toast is shown.
        // With no actions and no bindings, merge completes at once and the geofence is deleted
        // straight away.
        screen.subscription = Completable.merge(deletes)
                .andThen(screen.apiService.deleteGeofence(screen.geoId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new GeozoneDeleteSuccessTask(screen), error -> {
                    error.printStackTrace();
                    AppUtils.showToast(screen, screen.getString(R.string.something_gone_wrong));
                });
    }
}
