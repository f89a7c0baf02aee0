package app.squadron.handlers

import app.squadron.models.Dealer
import r.a.m.d.d

class DealerMarkersConsumer<T>(private val mapController: DealersMapFragment):d<T>{

    override fun accept(t: T) {
        // This is an unchecked cast: a non-List value fails here, but wrong element types fail
        // only later when they are read.
        val dealers = t as List<Dealer>
        mapController.dealers = dealers
        mapController.showDealers()
    }
}
