package app.squadron.handlers

import app.squadron.App
import app.squadron.Network.response.CarsResponseItem
import app.squadron.ui.CarAddingFinalScreen
import r.a.m.d.e_2

class CarsForVehicleLoader(
    val screen: CarAddingFinalScreen
) : e_2<List<CarsResponseItem>, Any> {

    // Loads the info of the current vehicle and pairs it with the matching cars from the given list
    override fun apply(t: List<CarsResponseItem>): Any {

        // Both the vehicle info request and the car filter read App.vehicleID, so a change between
        // calls could mismatch them.
        return screen.scheduler.getVehicleInfo(App.userId)
            .e(VehicleIdFilter(cars = t))
    }
}
