package app.squadron.dialogs

import app.squadron.Network.response.GetCarGeofencesResponse
import app.squadron.Network.response.GetGeofencesResponse
import app.squadron.api.ApiService
import r.a.m.b.l
import r.a.m.d.e_2
import java.util.Objects

class GeofenceLoader(private val api: ApiService) : e_2<GetCarGeofencesResponse, l<List<GetGeofencesResponse>>> {
    /**
     * Otherwise every geofence is fetched and narrowed to the ids assigned to this car.
     */
    override fun apply(o: GetCarGeofencesResponse): l<List<GetGeofencesResponse>> =
            if (o.data.isEmpty())
                /**
                 * A car with no assigned geofences yields an empty list directly, with no call to
                 * api.getGeofenceList().
                 */
                r.a.m.e.e.e.e_2(Objects.requireNonNull(emptyList<GetGeofencesResponse>(), "item is null"))
            else
                api.getGeofenceList().e(GeofenceFilter(o.data.map { g -> g.geofenceId }))
}
