/*
 * Describes one navigation app: its name and icon resources, URL builders for a point or a route,
 * and the matching intent builders.
 */
package app.squadron.dialogs;

import android.content.Intent;

public interface NavigationHelper {
    String buildRouteUrl(double fromLat, double fromLng, double toLat, double toLng);
    Intent createIntent(double lat, double lng);
    String buildPointUrl(double lat, double lng);
    int getNameResId();
    Intent createRouteIntent(double fromLat, double fromLng, double toLat, double toLng);
    int getIconResId();
}
