/*
 * Declares the Retrofit calls for OSAGO policies in the order they are used. The caller
 * calculates, polls the calculation by its id, creates the policy and polls its status. It then
 * fetches the policy's details, document and payment link. The form posts send the map entries as
 * url-encoded fields, and the GETs carry the key as a query parameter.
 */
package app.squadron.api

import app.squadron.Network.response.RenessansCalculateResponse
import app.squadron.Network.response.RenessansPolicyInfoResponse
import io.reactivex.rxjava3.core.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The insurer's OSAGO API (ApiClient.createApi). Requests are the form fields of the request
 * classes' toMap, which carry the API key; the polling calls take it as a query.
 */
interface RenessansApi {

    @FormUrlEncoded
    @POST("calculate")
    fun calculate(@FieldMap fields: Map<String, @JvmSuppressWildcards Any>): Single<RenessansCalculateResponse>

    /**
     * Returns the raw reply text rather than a parsed object. createPolicy and the status, PDF and
     * payment calls do the same, so the caller parses each reply.
     */
    @GET("calculate/{calculationId}")
    fun getCalculationResult(@Path("calculationId") calculationId: String, @Query("key") key: String): Single<String>

    @FormUrlEncoded
    @POST("create")
    fun createPolicy(@FieldMap fields: Map<String, @JvmSuppressWildcards Any?>): Single<String>

    @GET("policy/{policyId}/status")
    fun getPolicyStatus(@Path("policyId") policyId: String, @Query("key") key: String): Single<String>

    @GET("policy/{policyId}")
    fun getPolicyInfo(@Path("policyId") policyId: String, @Query("key") key: String): Single<RenessansPolicyInfoResponse>

    /** The policy document; the reply carries it as base64 text. */
    @GET("policy/{policyId}/pdf")
    fun getPolicyPdf(@Path("policyId") policyId: String, @Query("key") key: String): Single<String>

    @GET("policy/{policyId}/payment")
    fun getPaymentUrl(@Path("policyId") policyId: String, @Query("key") key: String): Single<String>
}
