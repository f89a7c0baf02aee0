/*
 * Takes the last known location from a location task and passes its coordinates to the owning
 * LocationPresenter. When the result is null, it instead asks the presenter's locationClient for
 * updates using the presenter's request and callback.
 */
package app.squadron.handlers;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

public final class LocationSuccessListener implements OnSuccessListener {
  public final LocationPresenter owner;

  public LocationSuccessListener(LocationPresenter owner) {
    this.owner = owner;
  }

  @Override
  public final void onSuccess(Object result) {
    LocationPresenter owner = this.owner;
    Location location = (Location)result;
    if (location != null) {
      owner.setUserLocation(location.getLatitude(), location.getLongitude());
    } else {
      // Последней позиции нет, запрашиваем обновления
      owner.locationClient.requestLocationUpdates(owner.locationRequest, owner.locationCallback, null);
    }

  }
}
