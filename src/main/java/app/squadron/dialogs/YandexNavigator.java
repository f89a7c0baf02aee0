/*
 * Singleton NavigationHelper for Yandex Maps. It builds yandexmaps URLs and lets AssetReader build
 * the intents, with no package set.
 */
package app.squadron.dialogs;

import android.content.Intent;

import app.database.AssetReader;
import app.squadron.isuzu.R;

public final class YandexNavigator implements NavigationHelper {
    public static final YandexNavigator INSTANCE;

    static {
        YandexNavigator obj = new YandexNavigator();
        INSTANCE = obj;
    }

    @Override
    public String buildRouteUrl(double startLat, double startLng, double endLat, double endLng) {
        // The route keeps latitude first and joins start and end with ~: start 55.75, 37.62 and
        // end 55.76, 37.63 give rtext=55.75,37.62~55.76,37.63.
        return "yandexmaps://maps.yandex.ru/?rtext=" + startLat + "," + startLng + "~" + endLat + "," + endLng + "&rtt=auto";
    }

    @Override
    public String buildPointUrl(double lat, double lng) {
        // Unlike the route, the point parameter puts longitude first, so latitude 55.75 and
        // longitude 37.62 give pt=37.62,55.75.
        return "yandexmaps://maps.yandex.ru/?pt=" + lng + "," + lat + "&z=12&l=map";
    }

    @Override
    public int getIconResId() {
        return R.drawable.navigation_yandex;
    }

    @Override
    public int getNameResId() {
        return R.string.navigator_yandex;
    }

    @Override
    public Intent createRouteIntent(double startLat, double startLng, double endLat, double endLng) {
        return AssetReader.buildRouteIntent(this, startLat, startLng, endLat, endLng);
    }

    @Override
    public Intent createIntent(double lat, double lng) {
        return AssetReader.buildPointIntent(this, lat, lng);
    }
}
