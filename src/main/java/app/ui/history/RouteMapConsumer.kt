/*
 * Collects the points of all history items, in list order, into one list of map coordinates,
 * stores it on the screen and then asks the screen to redraw its route polyline.
 */
package app.ui.history

import app.squadron.Network.response.HistoryItem
import app.squadron.ui.notifications.NotificationsLogDetailsScreen
import com.google.android.libraries.maps.model.LatLng
import io.reactivex.rxjava3.functions.Consumer

class RouteMapConsumer(val screen: NotificationsLogDetailsScreen) : Consumer<List<HistoryItem>> {

    override fun accept(items: List<HistoryItem>) {
        // An item with no points adds nothing, so an input where no item has points gives an empty
        // route.
        val points = items.map { historyItem ->
            historyItem.points.map { gp ->
                LatLng(
                    gp.latitude.toDouble(),
                    gp.longitude.toDouble()
                )
            }
        }.flatten()

        screen.routePoints = points
        NotificationsLogDetailsScreen.updateRoutePolyline(screen)
    }
}
