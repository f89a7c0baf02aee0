/*
 * Casts each emission to a list of dealers, stores it on the map fragment, and asks the fragment
 * to draw them.
 */
package app.squadron.handlers

import app.squadron.models.Dealer
import io.reactivex.rxjava3.functions.Consumer

class DealerMarkersConsumer<T>(private val mapController: DealersFordMapFragment):Consumer<T>{

    override fun accept(t: T) {
        val dealers = t as List<Dealer>
        mapController.dealers = dealers
        mapController.showDealers()
    }
}
