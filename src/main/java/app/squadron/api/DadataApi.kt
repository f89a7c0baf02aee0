/*
 * Declares two Retrofit calls of the address suggestion service. One is a POST of a query body for
 * suggestions, and the other is a GET that looks up addresses by coordinates. Both return an
 * RxJava Single of the same response type.
 */
package app.squadron.api

import app.squadron.Network.request.DadataSuggestionsRequest
import app.squadron.Network.response.DadataSuggestionsResponse
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Address suggestions (ApiClient.dadataApi). */
interface DadataApi {

    @POST("suggest/address")
    fun suggestAddress(@Body request: DadataSuggestionsRequest): Single<DadataSuggestionsResponse>

    /** The addresses nearest to the point. */
    @GET("geolocate/address")
    fun geolocate(@Query("lat") lat: Double, @Query("lon") lon: Double): Single<DadataSuggestionsResponse>
}
