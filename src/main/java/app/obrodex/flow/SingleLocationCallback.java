/*
 * Location listener for ObroDexFormFragment: from a batch of updates it takes the first non-null
 * fix, asks the fragment to fill the city from its coordinates, and then unregisters the
 * fragment's location callback from the fused client.
 */
package app.obrodex.flow;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.Iterator;

public final class SingleLocationCallback extends LocationCallback {
    public final ObroDexFormFragment fragment;

    public SingleLocationCallback(ObroDexFormFragment obroDexFragment) {
        this.fragment = obroDexFragment;
    }

    // Uses the first known location, then stops listening for updates.
    @Override
    public final void onLocationResult(LocationResult result) {
        // A null result, or a batch with only null entries, leaves updates running.
        if (result != null) {
            Iterator<Location> it = result.getLocations().iterator();
            while (it.hasNext()) {
                Location location = it.next();
                if (location != null) {
                    this.fragment.fillCityFromLocation(location.getLatitude(), location.getLongitude());
                    FusedLocationProviderClient client = this.fragment.getFusedLocationClient();
                    // Without a client nothing is unregistered, yet the loop still ends after the
                    // first fix.
                    if (client != null) {
                        client.removeLocationUpdates(this.fragment.getLocationCallback());
                        return;
                    }
                    return;
                }
            }
        }
    }
}
