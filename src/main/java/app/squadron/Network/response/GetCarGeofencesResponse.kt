/*
 * Wraps a list of vehicle geofence bindings together with a separate count field.
 */
package app.squadron.Network.response

data class GetCarGeofencesResponse(
    val count: Int,
    val data: List<GetCarGeofencesResponseBinding>
)
