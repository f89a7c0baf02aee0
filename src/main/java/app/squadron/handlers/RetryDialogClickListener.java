/*
 * Sends the access-group delete for App.vehicleId on the IO scheduler and handles the answer on
 * the main thread, with CarInfoFragment's loading state shown meanwhile. On success a
 * SettingsScreen host is flagged and CarListScreen is started; on failure a toast is shown.
 */
package app.squadron.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import app.squadron.App;
import app.squadron.isuzu.R;
import app.squadron.ui.CarListScreen;
import app.squadron.ui.SettingsScreen;
import app.squadron.util.AppUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Confirms the delete dialog of the vehicle info tab: takes the car out of the user's access
 * groups and goes back to the car list, which the settings screen then always leads to. The
 * request is kept in itemStore, so a second delete waits for it.
 */
public final class RetryDialogClickListener implements DialogInterface.OnClickListener {
    public final CarInfoFragment fragment;

    public RetryDialogClickListener(CarInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CarInfoFragment fragment = this.fragment;
        fragment.setLoadingState(true);
        fragment.itemStore = fragment.vehicleService.deleteVehicleAccessGroup(App.vehicleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    fragment.setLoadingState(false);
                    // Only a SettingsScreen host gets the flag and the navigation. In any other
                    // activity, success only clears the loading state.
                    if (fragment.getActivity() instanceof SettingsScreen) {
                        ((SettingsScreen) fragment.getActivity()).shouldOpenCarList = true;
                        Intent intent = new Intent(fragment.getActivity(), CarListScreen.class);
                        // CLEAR_TOP closes the activities above a CarListScreen already in the
                        // task, so the settings screen does not stay behind it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        fragment.startActivity(intent);
                    }
                }, error -> {
                    error.printStackTrace();
                    fragment.setLoadingState(false);
                    // The fragment may be detached by the time the error arrives. Without a
                    // context no toast is shown, but the loading state is still cleared above.
                    if (fragment.getContext() != null) {
                        AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.something_gone_wrong));
                    }
                });
    }
}
