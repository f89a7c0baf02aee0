/*
 * Turns a car's geofence assignments into a Single of full geofence records. It fetches the whole
 * geofence list from the API and narrows it with GeofenceFilter to the assigned ids.
 */
package app.squadron.dialogs

import app.squadron.Network.response.GetCarGeofencesResponse
import app.squadron.Network.response.GetGeofencesResponse
import app.squadron.api.ApiService
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import java.util.Objects

class GeofenceLoader(private val api: ApiService) : Function<GetCarGeofencesResponse, Single<List<GetGeofencesResponse>>> {
    /**
     * Each assignment contributes its geofenceId. The list is fetched once and filtered locally.
     */
    override fun apply(o: GetCarGeofencesResponse): Single<List<GetGeofencesResponse>> =
            if (o.data.isEmpty())
                /**
                 * A car with no assigned geofences yields an empty list directly, with no call to
                 * api.getGeofenceList().
                 */
                io.reactivex.rxjava3.internal.operators.single.SingleJust(Objects.requireNonNull(emptyList<GetGeofencesResponse>(), "item is null"))
            else
                api.getGeofenceList().map(GeofenceFilter(o.data.map { g -> g.geofenceId }))
}
