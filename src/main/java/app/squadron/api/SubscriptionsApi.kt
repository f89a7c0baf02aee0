package app.squadron.api

import app.squadron.Network.response.SubscriptionsVehiclesResponse
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET

/** The subscriptions service (ApiClient.getService). */
interface SubscriptionsApi {

    /** The user's vehicles with their subscription periods. */
    @GET("vehicles")
    fun getSubscriptionsVehicles(): Single<List<SubscriptionsVehiclesResponse>>
}
