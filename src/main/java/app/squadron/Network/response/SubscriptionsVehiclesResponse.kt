/*
 * Holds one vehicle's subscription record; only plateNumber may be null, and both subscription
 * dates stay plain strings.
 */
package app.squadron.Network.response

data class SubscriptionsVehiclesResponse(
    val id: String,
    val vehicleId: String,
    val vin: String,
    val plateNumber: String?,
    val modelName: String,
    val brandName: String,
    val subscriptionStartDate: String,
    val subscriptionExpirationDate: String
)
