package app.squadron.api

import app.squadron.Network.response.SubscriptionsHistoryResponse
import app.squadron.Network.response.SubscriptionsTypesResponse
import app.squadron.Network.response.SubscriptionsVehiclesResponse
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET

/** The subscriptions service (ApiClient.getService). */
interface SubscriptionsApi {

    /** The user's vehicles with their subscription periods. */
    @GET("vehicles")
    fun getSubscriptionsVehicles(): Single<List<SubscriptionsVehiclesResponse>>

    /** The subscription plans, with their durations in years. */
    @GET("types")
    fun getSubscriptionsTypes(): Single<List<SubscriptionsTypesResponse>>

    /** The user's subscription payments, each with the vehicles and plans it paid for. */
    @GET("history")
    fun getSubscriptionsHistory(): Single<SubscriptionsHistoryResponse>
}
