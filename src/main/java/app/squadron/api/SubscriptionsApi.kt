/*
 * Declares the Retrofit calls of the subscriptions service. The two auth calls return a plain
 * Retrofit Call, which the caller runs itself with execute or enqueue. The vehicle, type and order
 * calls return RxJava Singles, which run only when subscribed. None of the data calls takes a
 * token parameter, so authorization is applied outside these declarations.
 */
package app.squadron.api

import app.squadron.Network.request.SubscriptionsLoginRequest
import app.squadron.Network.request.SubscriptionsOrdersRequest
import app.squadron.Network.request.SubscriptionsRefreshTokenRequest
import app.squadron.Network.response.SubscriptionsHistoryResponse
import app.squadron.Network.response.SubscriptionsLoginResponse
import app.squadron.Network.response.SubscriptionsOrdersResponse
import app.squadron.Network.response.SubscriptionsTypesResponse
import app.squadron.Network.response.SubscriptionsVehiclesResponse
import io.reactivex.rxjava3.core.Single
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The subscriptions service (ApiClient.getService). It has tokens of its own: ApiClient signs in
 * with [login] or renews them with [refreshToken] when the service answers 401.
 */
interface SubscriptionsApi {

    /**
     * Login and refresh answer with the same response type, so the caller can handle either reply
     * the same way.
     */
    @POST("auth/login")
    fun login(@Body request: SubscriptionsLoginRequest): Call<SubscriptionsLoginResponse>

    @POST("auth/refresh-token")
    fun refreshToken(@Body request: SubscriptionsRefreshTokenRequest): Call<SubscriptionsLoginResponse>

    /** The user's vehicles with their subscription periods. */
    @GET("vehicles")
    fun getSubscriptionsVehicles(): Single<List<SubscriptionsVehiclesResponse>>

    /** The subscription types on sale, with their durations in years and prices. */
    @GET("subscriptions")
    fun getSubscriptionsTypes(): Single<List<SubscriptionsTypesResponse>>

    /** An order of one subscription type for each vehicle of the cart; it is paid on the payment page. */
    @POST("orders")
    fun createOrder(@Body request: SubscriptionsOrdersRequest): Single<SubscriptionsOrdersResponse>

    /** The user's orders whose payment is over, paid or rejected, with their carts. */
    @GET("orders")
    fun getSubscriptionsHistory(): Single<SubscriptionsHistoryResponse>
}
