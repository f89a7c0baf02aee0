/*
 * Declares one Retrofit GET that sends the API key as a query and adds every other request field
 * as a further query parameter.
 */
package app.squadron.api

import app.squadron.Network.response.JalviroKBMResponse
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** The KBM (bonus-malus) lookup of the per-minute KASKO form; the fields are the request's toMap. */
interface JalviroKbmApi {

    @GET("kbm")
    fun fetchKbm(@Query("key") key: String, @QueryMap fields: Map<String, String>): Single<JalviroKBMResponse>
}
