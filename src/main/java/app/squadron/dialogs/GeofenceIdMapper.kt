/*
 * Turns a geofence list into their ids, in the same order and count, as an RxJava mapping
 * function.
 */
package app.squadron.dialogs

import app.squadron.Network.response.GetGeofencesResponse
import io.reactivex.rxjava3.functions.Function

object GeofenceIdMapper : Function<List<GetGeofencesResponse>, List<String>> {
    override fun apply(o: List<GetGeofencesResponse>) = o.map { it.id }
}
