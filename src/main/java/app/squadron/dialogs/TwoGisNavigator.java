/*
 * Singleton NavigationHelper for 2GIS. It builds dgis route-search URLs and leaves intent building
 * to AssetReader without setting a package.
 */
package app.squadron.dialogs;

import android.content.Intent;

import app.database.AssetReader;
import app.squadron.isuzu.R;

public final class TwoGisNavigator implements NavigationHelper {
    public static final TwoGisNavigator INSTANCE;

    static {
       TwoGisNavigator obj = new TwoGisNavigator();
        INSTANCE = obj;
    }

    @Override
    public String buildRouteUrl(double startLat, double startLng, double endLat, double endLng) {
        // Coordinates are written longitude first: start 55.75, 37.62 and end 55.76, 37.63 give
        // .../from/37.62,55.75/to/37.63,55.76.
        return "dgis://2gis.ru/routeSearch/rsType/car/from/" + startLng + "," + startLat + "/to/" + endLng + "," + endLat;
    }

    @Override
    public String buildPointUrl(double lat, double lng) {
        // A single point is passed as the from segment, again with longitude before latitude.
        return "dgis://2gis.ru/routeSearch/rsType/car/from/" + lng + "," + lat;
    }

    @Override
    public int getIconResId() {
        return R.drawable.navigation_2gis;
    }

    @Override
    public int getNameResId() {
        return R.string.navigator_2gis;
    }

    @Override
    public Intent createRouteIntent(double startLat, double startLng, double endLat, double endLng) {
        return AssetReader.buildRouteIntent(this, startLat, startLng, endLat, endLng);
    }

    @Override
    public Intent createIntent(double destLat, double destLng) {
        return AssetReader.buildPointIntent(this, destLat, destLng);
    }
}
