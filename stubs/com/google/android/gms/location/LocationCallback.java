// Stand-in for Google Play services LocationCallback.
package com.google.android.gms.location;

/**
 * There is no onLocationAvailability, which Play services' LocationCallback also offers.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
