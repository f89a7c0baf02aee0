// Stand-in for the Mapbox SDK LatLng.
package com.mapbox.mapboxsdk.geometry;

public final class LatLng {
    private final double latitude;
    private final double longitude;

    /**
     * No range check, unlike the SDK, which rejects latitudes outside -90 to 90.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }
}
