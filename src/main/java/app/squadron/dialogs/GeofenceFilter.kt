/*
 * Keeps, in input order, only the geofences whose id is in the given list, as an RxJava mapping
 * step; duplicate input entries are all kept.
 */
package app.squadron.dialogs

import app.squadron.Network.response.GetGeofencesResponse
import io.reactivex.rxjava3.functions.Function

class GeofenceFilter(private val ids: List<String>) : Function<List<GetGeofencesResponse>,
        List<GetGeofencesResponse>> {
    override fun apply(o: List<GetGeofencesResponse>): List<GetGeofencesResponse> {
        val res = mutableListOf<GetGeofencesResponse>()
        o.forEach {
            if (ids.contains(it.id)) res.add(it)
        }
        return res
    }
}
