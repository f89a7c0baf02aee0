/*
 * Builds the Retrofit instance for every backend, taking base URLs from string resources of the
 * application context. Two OkHttp clients are shared and created lazily: a plain one with
 * ten-second timeouts, and a token one derived from it that adds the stored bearer token. Each
 * build call picks one of the two. getService instead builds its own client, with a separate token
 * pair and an authenticator that renews it. Retrofits made by build always get the scalars
 * converter first, and they get the given converter and the RxJava 3 adapter only when a converter
 * factory is passed.
 */
package app.squadron.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.squadron.App
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.squadron.isuzu.R
import app.squadron.Network.request.SubscriptionsLoginRequest
import app.squadron.Network.request.SubscriptionsRefreshTokenRequest
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The one Retrofit factory. Callers pick a server by number: 0 the main API, 1 identity and
 * sign-in, 3 insurance and user management, 5 audit and driving style. The other APIs have servers
 * of their own. All base URLs come from res/values/servers.xml.
 */
object ApiClient {

    /** Modern TLS for remote hosts, and plain HTTP for servers on this machine. */
    @JvmField
    val connectionSpecs: List<ConnectionSpec> = listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT)

    /**
     * Lazy, so it is made once, on first use, and shared. tokenClient and getService derive from
     * it through newBuilder, which keeps its timeouts and shares its connection pool.
     */
    private val plainClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectionSpecs(connectionSpecs)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /** Sends the access token stored in settings, read again for every request, as a bearer header. */
    private val tokenClient: OkHttpClient by lazy {
        // A new SettingsManager is built for each request, so the token is read at send time. A
        // null token sends the request unchanged instead of failing.
        plainClient.newBuilder().addInterceptor { chain ->
            val token = AccessTokenSupplier(SettingsManager(SharedPrefsStorage(context()))).call()
            chain.proceed(
                if (token == null) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            )
        }.build()
    }

    /**
     * Without [json] the results are plain strings (Call<String>); with it Gson objects and
     * RxJava 3 types as well. With [token] requests carry the stored access token.
     */
    @JvmStatic
    @JvmOverloads
    fun getRetrofit(server: Int, token: Boolean = true, json: Boolean = false): Retrofit =
        build(
            when (server) {
                // Only 0, 1, 3 and 5 map to a URL, and any other number throws. For example,
                // getRetrofit(1, false) gives the server_1 URL, no token and plain string answers.
                0 -> R.string.server_0
                1 -> R.string.server_1
                3 -> R.string.server_3
                5 -> R.string.server_5
                else -> throw IllegalArgumentException("Unknown server $server")
            }, token, if (json) GsonConverterFactory.create(GsonBuilder().create()) else null
        )

    /**
     * The subscriptions service. It takes tokens of its own, kept in settings: on a 401 they are
     * renewed with the refresh token, or else got by signing in with the user's phone number and
     * the main API's access token, and the request is sent again.
     */
    @JvmStatic
    fun getService(): SubscriptionsApi {
        // Each call builds a new client, authenticator and Retrofit; nothing here is cached
        // between calls.
        val settings = SettingsManager(SharedPrefsStorage(context()))
        // A second service on the same base URL, with neither the interceptor nor the
        // authenticator. It is used only for refresh and login, so renewing can never trigger
        // itself.
        val auth = build(R.string.server_subscriptions, false, GsonConverterFactory.create()).create(SubscriptionsApi::class.java)
        val client = plainClient.newBuilder()
            .addInterceptor { chain ->
                val token = settings.storage.getString("SUBSCRIPTIONS_TOKEN")
                chain.proceed(
                    if (token == null) chain.request()
                    else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                )
            }
            .authenticator { _, response ->
                if (response.priorResponse() != null) return@authenticator null
                // Reaching this point means the 401 answers a first attempt. A retry that also
                // gets 401 has a prior response and ends with null, so renewal happens at most
                // once per request.
                val refresh = settings.storage.getString("SUBSCRIPTIONS_REFRESH_TOKEN")
                // The refresh runs first when a refresh token is stored. If none is stored, or the
                // answer has no body, sign-in follows, using the stored phone and main access
                // token with "" for missing values. Both calls run synchronously on OkHttp's
                // thread.
                val tokens = refresh?.let { auth.refreshToken(SubscriptionsRefreshTokenRequest(it)).execute().body() }
                    ?: auth.login(SubscriptionsLoginRequest(settings.storage.getString("NUMBER") ?: "",
                        settings.storage.getString("ACCESS_TOKEN") ?: "")).execute().body()
                // If neither call yields a token, null is returned and OkHttp hands the 401 to the
                // caller.
                val token = tokens?.token ?: return@authenticator null
                settings.storage.saveString(token, "SUBSCRIPTIONS_TOKEN")
                // The refresh token is replaced only when the answer carries one; otherwise the
                // old one is kept.
                tokens.refreshToken?.let { settings.storage.saveString(it, "SUBSCRIPTIONS_REFRESH_TOKEN") }
                // The retry copies the failed request with the new header, replacing the one the
                // interceptor set.
                response.request().newBuilder().header("Authorization", "Bearer $token").build()
            }
            .build()
        // This Retrofit has Gson and the RxJava 3 adapter, but neither the scalars converter nor
        // the main-thread callback executor that build adds.
        return Retrofit.Builder()
            .baseUrl(context().getString(R.string.server_subscriptions))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build().create(SubscriptionsApi::class.java)
    }

    /** User and vehicle documents. */
    @JvmStatic
    fun getMobileBankApi(): MobileBankApi =
        build(R.string.server_mobile_bank, true, GsonConverterFactory.create()).create(MobileBankApi::class.java)

    /** Address suggestions. */
    @JvmStatic
    fun dadataApi(): DadataApi =
        build(R.string.server_dadata, false, GsonConverterFactory.create()).create(DadataApi::class.java)

    /** The insurer's API, with the converter that the caller reads its answers with. */
    @JvmStatic
    fun createApi(converterFactory: Converter.Factory): RenessansApi =
        build(R.string.server_insurer, false, converterFactory).create(RenessansApi::class.java)

    /**
     * The token flag picks one of the two shared clients. The base URL resource must end in a
     * slash, or Retrofit rejects it.
     */
    private fun build(baseUrl: Int, token: Boolean, converterFactory: Converter.Factory?): Retrofit {
        val builder = Retrofit.Builder()
            .baseUrl(context().getString(baseUrl))
            .client(if (token) tokenClient else plainClient)
            // Callbacks on the main thread, as Retrofit gives them on a device (it tells a device
            // by its VM name, which a JVM host lacks).
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(ScalarsConverterFactory.create())
        // Scalars comes first, so String and primitive bodies always use it, and other types fall
        // through to the given converter.
        if (converterFactory != null) {
            // The RxJava adapter is added only together with a converter, so a plain-string
            // Retrofit has just Retrofit's built-in call adapters.
            builder.addConverterFactory(converterFactory).addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        }
        return builder.build()
    }

    /** The application: base URLs and the stored token are application-wide. */
    private fun context(): Context = App.getAppContext()
}
