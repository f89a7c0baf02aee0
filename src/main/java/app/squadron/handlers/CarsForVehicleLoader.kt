package app.squadron.handlers

import app.squadron.App
import app.squadron.Network.response.CarsResponseItem
import app.squadron.Network.response.MBVehicleInfoResponse
import app.squadron.ui.CarAddingFinalScreen
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

class CarsForVehicleLoader(
    val screen: CarAddingFinalScreen
) : Function<List<CarsResponseItem>, Single<Pair<List<CarsResponseItem>, MBVehicleInfoResponse>>> {

    // Loads the info of the current vehicle and pairs it with the matching cars from the given list
    override fun apply(t: List<CarsResponseItem>): Single<Pair<List<CarsResponseItem>, MBVehicleInfoResponse>> {

        // Both the vehicle info request and the car filter read App.vehicleID, so a change between
        // calls could mismatch them.
        return screen.scheduler.getVehicleInfo(App.vehicleId)
            .map(VehicleIdFilter(cars = t))
    }
}
