/*
 * Success handler for a last-location lookup on ScreenGeofence. A known fix is written straight
 * into the screen's latitude and longitude; otherwise live updates are requested with the screen's
 * own request and callback.
 */
package app.squadron.handlers;

import android.location.Location;

import app.squadron.ui.ScreenGeofence;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Keeps the last known location as the start point of a new geozone. Without one it waits for
 * location updates, which the screen's locationCallback stops after the first fix.
 */
public final class GeofenceLocationListener implements OnSuccessListener<Location> {
    public final ScreenGeofence screen;

    public GeofenceLocationListener(ScreenGeofence screen) {
        this.screen = screen;
    }

    @Override
    public final void onSuccess(Location location) {
        if (location != null) {
            screen.latitude = location.getLatitude();
            screen.longitude = location.getLongitude();
        } else {
            // Until that callback gets a fix, the screen's latitude and longitude stay as they
            // were.
            screen.locationClient.requestLocationUpdates(screen.locationRequest, screen.locationCallback, null);
        }
    }
}
