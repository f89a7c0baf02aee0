/*
 * Singleton NavigationHelper for Google Maps. It builds navigation and geo URLs and turns them
 * into intents through AssetReader, pinning each intent to the Google Maps package.
 */
package app.squadron.dialogs;

import android.content.Intent;

import app.database.AssetReader;
import app.squadron.isuzu.R;

public final class GoogleNavigator implements NavigationHelper {
    public static final GoogleNavigator INSTANCE;

    static {
        GoogleNavigator obj = new GoogleNavigator();
        INSTANCE = obj;
    }

    @Override
    public String buildRouteUrl(double startLat, double startLng, double endLat, double endLng) {
        // Only the destination is used: end 55.75, 37.62 gives
        // google.navigation:q=55.75,37.62&mode=d. Doubles use Java's default text form, so a very
        // small value appears as 1.0E-4.
        return "google.navigation:q=" + endLat + "," + endLng + "&mode=d";
    }

    @Override
    public String buildPointUrl(double lat, double lng) {
        return "geo:0,0?q=" + lat + "," + lng;
    }

    @Override
    public int getIconResId() {
        return R.drawable.navigation_google;
    }

    @Override
    public int getNameResId() {
        return R.string.navigator_google;
    }

    @Override
    public Intent createRouteIntent(double startLat, double startLng, double endLat, double endLng) {
        Intent i = AssetReader.buildRouteIntent(this, startLat, startLng, endLat, endLng);
        // With the package set, only Google Maps can handle the intent, so starting it throws
        // ActivityNotFoundException when that app is missing.
        i.setPackage("com.google.android.apps.maps");
        return i;
    }

    @Override
    public Intent createIntent(double lat, double lng) {
        Intent i = AssetReader.buildPointIntent(this, lat, lng);
        i.setPackage("com.google.android.apps.maps");
        return i;
    }
}
