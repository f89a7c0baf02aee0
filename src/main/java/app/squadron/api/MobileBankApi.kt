/*
 * Declares the Retrofit calls for the user and vehicle records. A GET returns an RxJava Single of
 * the parsed record. A POST returns a Completable that only signals success or error, and the
 * reply body is not read. Every call puts its id into the path, so the caller needs the user id or
 * vehicle id before making any request.
 */
package app.squadron.api

import app.squadron.Network.request.MBCreateUserInfoAccountRequest
import app.squadron.Network.request.MBCreateUserInfoOwnerRequest
import app.squadron.Network.request.MBCreateVehicleInfoRequest
import app.squadron.Network.request.MBRegistrationUserInfoRequest
import app.squadron.Network.request.MBSaveUserImageRequest
import app.squadron.Network.response.MBUserInfoResponse
import app.squadron.Network.response.MBVehicleInfoResponse
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The user's and the vehicles' documents (ApiClient.getMobileBankApi). Users are addressed by the
 * user id from the token, vehicles by their vehicle id.
 */
interface MobileBankApi {

    @GET("users/{userId}")
    fun getUserInfo(@Path("userId") userId: String): Single<MBUserInfoResponse>

    /**
     * Posts the registration body to the same path that getUserInfo reads. The account, owner and
     * image writes each use their own subpath under it.
     */
    @POST("users/{userId}")
    fun registerUser(@Path("userId") userId: String, @Body request: MBRegistrationUserInfoRequest): Completable

    @POST("users/{userId}/account")
    fun createUserInfoAccount(@Path("userId") userId: String, @Body request: MBCreateUserInfoAccountRequest): Completable

    @POST("users/{userId}/owner")
    fun createUserInfoOwner(@Path("userId") userId: String, @Body request: MBCreateUserInfoOwnerRequest): Completable

    @POST("users/{userId}/image")
    fun uploadUserImage(@Path("userId") userId: String, @Body request: MBSaveUserImageRequest): Completable

    /**
     * Reads by vehicle id, on the same path that createVehicleInfo posts to.
     */
    @GET("vehicles/{vehicleId}")
    fun getVehicleInfo(@Path("vehicleId") vehicleID: String): Single<MBVehicleInfoResponse>

    /** Callers pass the vehicle id as [authtoken]. */
    @POST("vehicles/{vehicleId}")
    fun createVehicleInfo(@Path("vehicleId") authtoken: String, @Body request: MBCreateVehicleInfoRequest): Completable
}
