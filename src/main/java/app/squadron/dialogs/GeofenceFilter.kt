package app.squadron.dialogs

import app.squadron.Network.response.GetGeofencesResponse
import r.a.m.d.e_2

class GeofenceFilter(private val ids: List<String>) : e_2<List<GetGeofencesResponse>,
        List<GetGeofencesResponse>> {
    /**
     * Keeps only geofences whose id is in ids, preserving the input order; duplicates in the input
     * stay duplicated.
     */
    override fun apply(o: List<GetGeofencesResponse>): List<GetGeofencesResponse> {
        val res = mutableListOf<GetGeofencesResponse>()
        o.forEach {
            if (ids.contains(it.id)) res.add(it)
        }
        return res
    }
}
