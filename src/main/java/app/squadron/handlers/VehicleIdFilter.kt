/*
 * Pairs a vehicle-info response with the cars whose vehicleId equals App.vehicleId, keeping their
 * list order, while the response passes through unchanged.
 */
package app.squadron.handlers

import app.squadron.App
import app.squadron.Network.response.CarsResponseItem
import app.squadron.Network.response.MBVehicleInfoResponse
import io.reactivex.rxjava3.functions.Function

class VehicleIdFilter(
    val cars: List<CarsResponseItem>
) : Function<MBVehicleInfoResponse, Pair<List<CarsResponseItem>, MBVehicleInfoResponse>> {

    // Keeps the cars of the current vehicle and pairs them with the response
    override fun apply(t: MBVehicleInfoResponse): Pair<List<CarsResponseItem>, MBVehicleInfoResponse> {
        val mutableList = mutableListOf<CarsResponseItem>()
        cars.forEach {
            // Read on each apply call rather than at construction; no match yields an empty list.
            if (it.vehicleId == App.vehicleId) {
                mutableList.add(it)
            }
        }

        return Pair(mutableList, t)
    }
}
