package app.squadron.dialogs

import app.squadron.Network.response.GetGeofencesResponse
import r.a.m.d.e_2

object GeofenceIdMapper : e_2<List<GetGeofencesResponse>, List<String>> {
    /**
     * Output keeps the input order and length, one id per geofence.
     */
    override fun apply(o: List<GetGeofencesResponse>) = o.map { it.id }
}
