/*
 * Completion handler for a last-location lookup on ScreenDealersFord. It either gives the screen a
 * position at once or starts live updates, whose results go to the screen's locationCallback
 * instead of coming back here.
 */
package app.squadron.handlers;

import android.location.Location;
import android.os.Looper;

import app.squadron.ui.ScreenDealersFord;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Takes the last known location if there is one. Otherwise it starts live updates through the
 * screen's callback.
 */
public final class DealersLocationSuccessListener implements OnSuccessListener {

    public final ScreenDealersFord screen;

    public DealersLocationSuccessListener(ScreenDealersFord screen) {
        this.screen = screen;
    }

    @Override
    public final void onSuccess(Object obj) {
        ScreenDealersFord this_ = this.screen;

        // A null result means no cached fix was available. The listener is raw-typed, so a
        // non-null result arrives as Object and is cast to Location.
        if (obj != null) {
            Location lastLocation = (Location) obj;
            // Only latitude and longitude are passed on; the rest of the fix is dropped.
            this_.updateLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
            return;
        }

        // No last known location, so ask for fresh updates
        this_.fusedLocationClient.requestLocationUpdates(this_.locationRequest, this_.locationCallback, (Looper) null);
    }
}
