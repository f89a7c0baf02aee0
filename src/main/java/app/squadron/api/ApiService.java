/*
 * Maps each method to one HTTP request against the backend; Retrofit implements the interface at
 * runtime through a dynamic proxy, and nothing here keeps state, so any order between calls is set
 * by the server. Methods returning Call<String> give back the unparsed response text and send
 * nothing until the caller executes or enqueues them. Single and Completable methods send their
 * request on each subscription and need an RxJava 3 call adapter on the Retrofit instance. Several
 * endpoints are declared twice, once raw and once typed or as a Completable, so callers pick the
 * form that suits them. Paths with a leading slash resolve against the host root, and paths
 * without one resolve against the base URL's path.
 */
package app.squadron.api;

import app.squadron.Network.request.CreateBelvaDorReportRequest;
import app.squadron.Network.request.GetFuelReportsRequest;
import app.squadron.Network.request.SaveCarInfoRequest;
import app.squadron.Network.request.SaveProfileDataRequest;
import app.squadron.Network.request.UpdateNotificationAlertMessageRequest;
import app.squadron.Network.response.AlertsHistoryItem;
import app.squadron.Network.response.CarsResponseItem;
import app.squadron.Network.response.CommonStartCommandResponse;
import app.squadron.Network.response.ConnectionStatus;
import app.squadron.Network.response.CreateBelvaDorReportResponse;
import app.squadron.Network.response.DiagnosticsDetailsResponse;
import app.squadron.Network.response.DiagnosticsListResponse;
import app.squadron.Network.response.BelvaDorReportResponse;
import app.squadron.Network.response.FuelReport;
import app.squadron.Network.response.GetCarGeofencesResponse;
import app.squadron.Network.response.GetGeofencesResponse;
import app.squadron.Network.response.HistoryItem;
import app.squadron.Network.response.ProfileDataResponse;
import app.squadron.Network.response.SaveNotificationAlertResponse;
import app.squadron.Network.response.VehicleInfoResponse;
import app.squadron.models.CommandResult;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import okhttp3.RequestBody;

/**
 * Retrofit API service interface
 */
public interface ApiService {

    /**
     * Create scheduled command
     * POST /car/schedule/command
     */
    @POST("/car/schedule/command")
    @Headers("Content-Type: application/json")
    Call<String> createScheduledCommand(@Body String scheduledCommand);

    /**
     * Update scheduled command
     * PUT /car/schedule/command
     */
    @PUT("/car/schedule/command")
    @Headers("Content-Type: application/json")
    Call<String> updateScheduledCommand(@Body String updatedCommand);

    /**
     * Delete scheduled command
     * DELETE /car/schedule/command/{commandScheduleId}
     */
    @DELETE("/car/schedule/command/{commandScheduleId}")
    @Headers("Content-Type: application/json")
    Call<String> deleteScheduledCommand(@Path("commandScheduleId") int commandScheduleId);

    /**
     * Get scheduled command by ID
     * GET /car/schedule/command/{id}
     */
    @GET("/car/schedule/command/{id}")
    Call<String> getScheduledCommand(@Path("id") String commandId);


    /**
     * Wake up car
     * GET /api/v1/cars/{vehicleId}/commands/wake-up
     */
    @GET("/api/v1/cars/{vehicleId}/commands/wake-up")
    @Headers("Content-Type: application/json")
    Completable wakeUpCar(@Path("vehicleId") String vehicleId);


    /**
     * Create new geofence
     * POST /api/Geofencing
     */
    @POST("/api/Geofencing")
    @Headers("Content-Type: application/json")
    Call<String> createGeofence(@Body String geofenceData);

    /**
     * Delete geofence by ID
     * DELETE /api/Geofencing/{id}
     */
    @DELETE("/api/Geofencing/{id}")
    Completable deleteGeofence(@Path("id") String id);


    /**
     * Update existing geofence
     * PUT /api/Geofencing/{id}
     */
    @PUT("/api/Geofencing/{id}")
    @Headers("Content-Type: application/json")
    Call<String> updateGeofence(@Path("id") String id, @Body String geofenceData);

    /**
     * Verify registration
     * POST api/registration/verification
     */
    @POST("api/registration/verification")
    @Headers("Content-Type: application/json")
    Call<String> verifyRegistration(@Body String registrationData);

    /**
     * Submit PIN for registration
     * POST api/registration/pin
     */
    @POST("api/registration/pin")
    @Headers("Content-Type: application/json")
    Call<String> submitPin(@Body String pinData);

    /**
     * Update Mobile User
     * PUT api/MobileUser
     */
    @PUT("api/MobileUser")
    @Headers("Content-Type: application/json")
    Call<String> updateMobileUser(@Body String userData);

    /**
     * Same GET as getMobileUser below. Here the converter maps the body into ProfileDataResponse,
     * and the Single emits an error instead of a value when the status is not 2xx.
     */
    @GET("api/MobileUser")
    Single<ProfileDataResponse> getProfileData();

    /**
     * Raw twin of getProfileData. The Call does not fail on a non-2xx status, so callers must
     * check isSuccessful before reading body(), which is null on error responses.
     */
    @GET("api/MobileUser")
    Call<String> getMobileUser();

    /**
     * Same PUT as updateMobileUser, but the converter serializes the request object and the
     * response body is discarded, so the Completable only completes or errors. A null request
     * makes Retrofit throw IllegalArgumentException while it builds the call.
     */
    @PUT("api/MobileUser")
    @Headers("Content-Type: application/json")
    Completable updateProfileData(@Body SaveProfileDataRequest  request);

    /**
     * Check registration
     * POST api/registration/check
     */
    @POST("api/registration/check")
    @Headers("Content-Type: application/json")
    Call<String> checkRegistration(@Body String checkData);

    // Alert templates
    @GET("/Alerts/templates")
    Call<String> getAlertTemplates();

    // Alert actions CRUD
    @GET("/Alerts/actions")
    Call<String> getAlertActions();

    @POST("/Alerts/actions")
    @Headers("Content-Type: application/json")
    Call<String> createAlertAction(@Body String data);

    /**
     * actionId is URL-encoded into the path. A null actionId makes Retrofit throw
     * IllegalArgumentException before anything is sent.
     */
    @PUT("/Alerts/actions/{actionId}")
    @Headers("Content-Type: application/json")
    Single<SaveNotificationAlertResponse> updateAlertAction(@Path("actionId") String actionId, @Body UpdateNotificationAlertMessageRequest data);

    /**
     * Completable form of deleteAlertAction below, for reactive chains. The Content-Type header is
     * still sent even though this DELETE has no body.
     */
    @DELETE("/Alerts/actions/{actionId}")
    @Headers("Content-Type: application/json")
    Completable deleteAlertActionCompletable(@Path("actionId") String actionId);

    /**
     * Call form of the same DELETE, for callers that want the response text or that drive execute
     * or enqueue themselves.
     */
    @DELETE("/Alerts/actions/{actionId}")
    @Headers("Content-Type: application/json")
    Call<String> deleteAlertAction(@Path("actionId") String actionId);

    // Alert rules CRUD
    @GET("/Alerts/rules")
    Call<String> getAlertRules();

    /**
     * Rule bodies travel as raw JSON strings. updateAlertRule below addresses a single rule
     * through its path segment.
     */
    @POST("/Alerts/rules")
    @Headers("Content-Type: application/json")
    Call<String> createAlertRule(@Body String data);

    @PUT("/Alerts/rules/{ruleID}")
    @Headers("Content-Type: application/json")
    Call<String> updateAlertRule(@Path("ruleID") String ruleId, @Body String data);

    // Vehicle to rule mapping
    @GET("/Alerts/vehicleToRules")
    Call<String> getVehicleToRules();

    /**
     * Links are created with a raw JSON body and removed through deleteVehicleToRule by their
     * integer id.
     */
    @POST("/Alerts/vehicleToRules")
    @Headers("Content-Type: application/json")
    Call<String> createVehicleToRule(@Body String data);

    /**
     * The int is written into the path as decimal text, so 42 gives /Alerts/vehicleToRules/42.
     */
    @DELETE("/Alerts/vehicleToRules/{vehicleToRuleId}")
    @Headers("Content-Type: application/json")
    Call<String> deleteVehicleToRule(@Path("vehicleToRuleId") int vehicleToRuleId);

    /**
     * Get vehicle info
     * GET /api/v1/vehicles/{vehicleId}
     */
    @Headers("Content-Type: application/json")
    @GET("/api/v1/vehicles/{vehicleId}")
    Single<VehicleInfoResponse> getVehicleInfo(@Path("vehicleId") String vehicleId);

    /**
     * Shares its PUT endpoint with updateVehicle below. This form serializes SaveCarInfoRequest
     * and ignores the response body.
     */
    @Headers("Content-Type: application/json")
    @PUT("/api/v1/vehicles/{vehicleId}")
    Completable updateCarInfo(@Path("vehicleId") String vehicleId, @Body SaveCarInfoRequest data);

    /**
     * Raw-string form of the same PUT, which hands back the response text unparsed.
     */
    @Headers("Content-Type: application/json")
    @PUT("/api/v1/vehicles/{vehicleId}")
    Call<String> updateVehicle(@Path("vehicleId") String vehicleId, @Body String data);

    /**
     * Get initial config parameters
     * GET /api/v1/vehicles/{vehicleId}/initial-config/parameters
     */
    @Headers("Content-Type: application/json")
    @GET("/api/v1/vehicles/{vehicleId}/initial-config/parameters")
    Single<String> getInitialConfigParameters(@Path("vehicleId") String vehicleId);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/cars/{vehicleId}/commands/initial-config")
    Single<CommonStartCommandResponse> startInitialConfig(@Path("vehicleId") String vehicleId, @Body RequestBody request);

    /**
     * Calibrate accelerator
     * POST /car/{vehicleId}/commands/accelerator/calibrate
     */
    @Headers("Content-Type: application/json")
    @POST("/car/{vehicleId}/commands/accelerator/calibrate")
    Single<CommonStartCommandResponse> calibrateAccelerator(@Path("vehicleId") String vehicleId, @Query("tcuAngle") Integer tcuAngle);

    /**
     * Get fuel reports
     * POST /Reports/fuel/intervals
     */
    @Headers("Content-Type: application/json")
    @POST("/Reports/fuel/intervals")
    Single<List<FuelReport>> getFuelReports(@Body GetFuelReportsRequest request);


    /**
     * Send authorization command
     * POST /car/{vehicleId}/commands/authorization/authorize
     */
    @Headers("Content-Type: application/json")
    @POST("/car/{vehicleId}/commands/authorization/authorize")
    Single<CommonStartCommandResponse> authorizeCommand(@Path("vehicleId") String vehicleId);

    // Authorization (VIN/step)
    @GET("/api/vehicles/{vehicleId}/authorization/step")
    Call<String> getAuthorizationStep(@Path("vehicleId") String vehicleId);

    /**
     * The VIN goes out as a query parameter. A null vin drops the parameter entirely rather than
     * sending an empty value.
     */
    @GET("/api/vehicles/authorization")
    Call<String> getAuthorizationByVin(@Query("vin") String vin);

    // Authorization step start
    @POST("/api/vehicles/{vehicleId}/authorization/step/start")
    @Headers("Content-Type: application/json")
    Call<String> startAuthorizationStep(@Path("vehicleId") String vehicleId, @Query("step") int step);

    // Car monitor and states
    @GET("car/{id}/monitor")
    Call<String> getCarMonitor(@Path("id") String vehicleId);

    /**
     * Typed read of /cars/states with no options parameter. getCarsStates below uses the same path
     * with an options query and returns raw text.
     */
    @GET("/cars/states")
    @Headers("Content-Type: application/json")
    Single<List<CarsResponseItem>> getCarsList();

    /**
     * Keyed by command id rather than vehicle id. As a Single, it reports a non-2xx status as an
     * error.
     */
    @GET("/api/v1/commands/{commandId}/state")
    @Headers("Content-Type: application/json")
    Single<CommandResult> getCommandState(@Path("commandId") String commandId);

    /**
     * A null options value omits the query, and the request then matches the one getCarsList
     * sends.
     */
    @GET("/cars/states")
    Call<String> getCarsStates(@Query("options") String options);

    /**
     * vehicleId travels here as a query parameter, not as a path segment as in the car command
     * endpoints below.
     */
    @GET("/car/commands/state")
    Call<String> getCarCommandState(@Query("vehicleId") String vehicleId);

    /**
     * With no leading slash, this POST resolves against the base URL's path, while the GET
     * variants above resolve against the host root. They reach the same resource only when the
     * base URL has no path of its own.
     */
    @POST("cars/states")
    @Headers("Content-Type: application/json")
    Call<String> postCarsStates(@Body String data);

    // Geofencing endpoints
    @GET("/api/Geofencing")
    Call<String> getGeofences();

    /**
     * Typed twin of getGeofences on the same GET, decoded into a list.
     */
    @GET("/api/Geofencing")
    Single<List<GetGeofencesResponse>> getGeofenceList();

    /**
     * Get car geofences
     * GET /api/Geofencing/BindVehicle/All
     */
    @GET("/api/Geofencing/BindVehicle/All")
    Single<GetCarGeofencesResponse> getCarGeofences(@Query("vehicleId") String vehicleId);

    /**
     * Same GET as getCarGeofences but without the vehicleId query, returning the raw body.
     */
    @GET("/api/Geofencing/BindVehicle/All")
    Call<String> getGeofenceBindings();

    /**
     * The binding is posted as raw JSON text and later removed by its integer id through one of
     * the two unbind methods below.
     */
    @POST("/api/Geofencing/BindVehicle")
    @Headers("Content-Type: application/json")
    Call<String> bindVehicleToGeofence(@Body String data);

    /**
     * The Completable form errors on a non-2xx status, while the Call form below leaves that check
     * to the caller.
     */
    @DELETE("/api/Geofencing/BindVehicle/{id}")
    @Headers("Content-Type: application/json")
    Completable unbindGeofenceVehicleCompletable(@Path("id") int id);

    /**
     * Call form of the same DELETE, for callers that need the response text.
     */
    @DELETE("/api/Geofencing/BindVehicle/{id}")
    @Headers("Content-Type: application/json")
    Call<String> unbindGeofenceVehicle(@Path("id") int id);

    // Car commands
    @GET("car/{id}/commands/lock")
    Call<String> lockCar(@Path("id") String vehicleId);

    /**
     * Like every car command in this group, this is a GET with no body on a relative path. A Call
     * can be executed only once, so sending it again needs clone().
     */
    @GET("car/{id}/commands/unlock")
    Call<String> unlockCar(@Path("id") String vehicleId);

    @GET("car/{id}/commands/trunk/lock")
    Call<String> lockTrunk(@Path("id") String vehicleId);

    @GET("car/{id}/commands/trunk/unlock")
    Call<String> unlockTrunk(@Path("id") String vehicleId);

    /**
     * Engine start and stop, like the heater and search pairs below, are two separate endpoints
     * rather than one with a parameter.
     */
    @GET("car/{id}/commands/engine/start")
    Call<String> startEngine(@Path("id") String vehicleId);

    @GET("car/{id}/commands/engine/stop")
    Call<String> stopEngine(@Path("id") String vehicleId);

    @GET("car/{id}/commands/engine-heater/start")
    Call<String> startEngineHeater(@Path("id") String vehicleId);

    @GET("car/{id}/commands/engine-heater/stop")
    Call<String> stopEngineHeater(@Path("id") String vehicleId);

    @GET("car/{id}/commands/search/start")
    Call<String> startCarSearch(@Path("id") String vehicleId);

    @GET("car/{id}/commands/search/stop")
    Call<String> stopCarSearch(@Path("id") String vehicleId);

    /**
     * Same relative-path GET form as the other car commands. The Call returns the raw response
     * text.
     */
    @GET("car/{id}/commands/blink")
    Call<String> blinkLights(@Path("id") String vehicleId);

    /**
     * Diagnostics start through this relative-path GET, while getDiagnostics and
     * getDiagnosticsDetails below use absolute /api/v1 paths.
     */
    @GET("car/{id}/commands/diagnostic/start")
    Call<String> startDiagnostic(@Path("id") String vehicleId);

    /**
     * The query names are capitalized and sent as written, so ("5", 1, 20) gives
     * /api/v1/commands/diagnostics/5?PageNumber=1&PageSize=20. Both are ints and cannot be null,
     * so both are always sent.
     */
    @GET("/api/v1/commands/diagnostics/{vehicleId}")
    @Headers("Content-Type: application/json")
    Single<DiagnosticsListResponse> getDiagnostics(@Path("vehicleId") String vehicleId, @Query("PageNumber") int pageNumber, @Query("PageSize") int pageSize);

    /**
     * lang becomes the Accept-Language header for this one request only. A null lang leaves the
     * header out.
     */
    @GET("/api/v1/commands/diagnostics/reports/{id}")
    Single<DiagnosticsDetailsResponse> getDiagnosticsDetails(@Path("id") String id, @Header("Accept-Language")  String lang);

    // Audit
    @GET("/api/tc/audit/start/{taskId}/state")
    Call<String> getAuditTaskState(@Path("taskId") String vehicleId);

    /**
     * Start and stop both POST raw JSON. getAuditTaskState above fills its {taskId} segment with
     * whatever string its argument carries.
     */
    @POST("/api/tc/audit/start")
    @Headers("Content-Type: application/json")
    Call<String> startAudit(@Body String data);

    /**
     * Uses the same raw-JSON POST form as startAudit, and returns the response text for the caller
     * to read.
     */
    @POST("/api/tc/audit/stop")
    @Headers("Content-Type: application/json")
    Call<String> stopAudit(@Body String data);


    /**
     * Get car connection status
     * GET /api/v1/cars/{vehicleId}/connection-status
     */
    @Headers("Content-Type: application/json")
    @GET("/api/v1/cars/{vehicleId}/connection-status")
    Single<ConnectionStatus> getConnectionStatus(@Path("vehicleId") String vehicleId);

    /**
     * Returns the full subscription list as raw text. getActiveSubscriptions below narrows it
     * through its path.
     */
    @GET("/api/Subscription/subscriptions")
    Call<String> getSubscriptions();

    /**
     * A separate path rather than a query filter, so it is not the same request as
     * getSubscriptions.
     */
    @GET("/api/Subscription/subscriptions/active")
    Call<String> getActiveSubscriptions();

    /**
     * Payment is requested with a GET that carries both ids in the path, so (3, "v1") gives
     * /api/Subscription/subscriptions/3/vehicle/v1/pay.
     */
    @GET("/api/Subscription/subscriptions/{subscriptionId}/vehicle/{vehicleId}/pay")
    Call<String> payForSubscription(@Path("subscriptionId") int subscriptionId, @Path("vehicleId") String vehicleId);

    /**
     * Returns the transaction list as unparsed text.
     */
    @GET("/api/Transaction/transactions")
    Call<String> getTransactions();

    // Push
    @POST("/api/Push/user-device")
    @Headers("Content-Type: application/json")
    Call<String> registerPushDevice(@Body String data);

    // Insurance
    @POST("/api/v1/mobile/insurance/osago/{vehicleId}")
    @Headers("Content-Type: application/json")
    Call<String> createOsagoInsurance(@Body String data, @Path("vehicleId") String vehicleId);

    /**
     * The body comes first in the signature, but Retrofit binds parameters by their annotations,
     * so the order has no effect on the request.
     */
    @POST("/api/v1/mobile/insurance/casco/{vehicleId}")
    @Headers("Content-Type: application/json")
    Call<String> createCascoInsurance(@Body String data, @Path("vehicleId") String vehicleId);

    /**
     * Reads the same path that createOsagoInsurance posts to, with GET instead of POST.
     */
    @GET("/api/v1/mobile/insurance/osago/{vehicleId}")
    Call<String> getOsagoInsurance(@Path("vehicleId") String vehicleId);

    /**
     * Reads the same path that createCascoInsurance posts to, returning raw text.
     */
    @GET("/api/v1/mobile/insurance/casco/{vehicleId}")
    Call<String> getCascoInsurance(@Path("vehicleId") String vehicleId);

    /**
     * GET /api/v1/user-management/me
     */
    @GET("/api/v1/user-management/me")
    Call<String> getCurrentUser();

    /**
     * Получить данные автомобиля
     * GET /api/v1/vehicles/{vehicleId}
     */
    @GET("/api/v1/vehicles/{vehicleId}")
    @Headers("Content-Type: application/json")
    Call<String> getVehicle(@Path("vehicleId") String vehicleId);

    /**
     * Completable DELETE keyed by vehicle id. No response body is read, and a non-2xx status
     * arrives as an error.
     */
    @DELETE("/api/v1/vehicleaccessgroups/vehicles/{vehicleId}")
    @Headers("Content-Type: application/json")
    Completable deleteVehicleAccessGroup(@Path("vehicleId") String vehicleId);

    /**
     * Получить историю перемещений автомобиля
     * GET car/{id}/location/history?enableKalman=true&compress=true&withPoints=true&dateFrom={dateFrom}&dateTo={dateTo}
     */
    @GET("car/{id}/location/history?enableKalman=true&compress=true&withPoints=true")
    Single<List<HistoryItem>> getLocationHistory(@Path("id") String vehicleId,
                                                 @Query("dateFrom") String dateFrom,
                                                 @Query("dateTo") String dateTo);

    /**
     * Получить список событий
     * GET /api/v1/alerts/history
     */
    @Headers("Content-Type: application/json")
    @GET("/api/v1/alerts/history")
    Single<List<AlertsHistoryItem>> getAlertsHistory(@Query("skip") Integer skip, @Query("take") Integer take, @Query("event_types") List<Integer> eventTypes);

    // Driving style endpoints
    /**
     * Get driving style report
     * GET /api/v1/driving-style/reports/{reportId}
     */
    @GET("/api/v1/driving-style/reports/{reportId}?includeEvents=true")
    Call<String> getBelvaDorReport(@Path("reportId") String reportId);

    /**
     * Typed twin of getBelvaDorReport. The fixed includeEvents=true query is part of the path
     * string and is always sent.
     */
    @GET("/api/v1/driving-style/reports/{reportId}?includeEvents=true")
    Single<BelvaDorReportResponse> loadBelvaDorReport(@Path("reportId") String reportId);

    /**
     * Get driving style marks
     * GET /api/v1/driving-style/vehicles/{vehicleId}/marks
     */
    @GET("/api/v1/driving-style/vehicles/{vehicleId}/marks")
    Call<String> getBelvaDorMarks(@Path("vehicleId") String vehicleId);

    /**
     * Get driving style daily reports
     * GET /api/v1/driving-style/vehicles/{vehicleId}/reports/daily
     * Parameters:
     * - vehicleId: Vehicle identifier
     * - date: Report date
     */
    @GET("/api/v1/driving-style/vehicles/{vehicleId}/reports/daily")
    @Headers("Content-Type: application/json")
    Single<BelvaDorReportResponse> getDailyBelvaDorReport(
            @Path("vehicleId") String vehicleId,
            @Query("date") String date);

    /**
     * Request driving style report
     */
    @POST("/api/v1/driving-style/vehicles/{vehicleId}/report")
    @Headers("Content-Type: application/json")
    Call<String> requestBelvaDorReport(@Path("vehicleId") String vehicleId, @Body String reportData);

    /**
     * Typed twin of requestBelvaDorReport on the same POST endpoint.
     */
    @POST("/api/v1/driving-style/vehicles/{vehicleId}/report")
    @Headers("Content-Type: application/json")
    Single<CreateBelvaDorReportResponse> createBelvaDorReport(@Path("vehicleId") String vehicleId, @Body CreateBelvaDorReportRequest request);

    /**
     * Refresh access token using refresh token
     * POST /connect/token
     */
    @POST("connect/token")
    @FormUrlEncoded
    Call<String> refreshToken(
            @Field("grant_type") String grantType,
            @Field("client_id") String clientId,
            @Field("refresh_token") String refreshToken
    );

    /**
     * Request authorization code for OAuth2 authentication
     * POST /connect/authorize
     */
    @POST("connect/authorize")
    @FormUrlEncoded
    Call<String> requestAuthorizationCode(
            @Field("scope") String scope,
            @Field("code_challenge") String codeChallenge,
            @Field("code_challenge_method") String codeChallengeMethod,
            @Field("client_id") String clientId,
            @Field("redirect_uri") String redirectUri,
            @Field("response_type") String responseType
    );

    /**
     * Exchange authorization code for access token
     * POST /connect/token
     */
    @POST("connect/token")
    @FormUrlEncoded
    Call<String> exchangeToken(
            @Field("grant_type") String grantType,
            @Field("client_id") String clientId,
            @Field("code_verifier") String codeVerifier,
            @Field("code") String code,
            @Field("redirect_uri") String redirectUri
    );

    /**
     * The dealers shown on the dealer map, with their services and coordinates.
     */
    @GET("/api/Dealers")
    Single<List<app.squadron.models.Dealer>> getDealers();
}
