package app.squadron.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.squadron.App
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.squadron.isuzu.R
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
                0 -> R.string.server_0
                1 -> R.string.server_1
                3 -> R.string.server_3
                5 -> R.string.server_5
                else -> throw IllegalArgumentException("Unknown server $server")
            }, token, if (json) GsonConverterFactory.create(GsonBuilder().create()) else null
        )

    /** The subscriptions service. */
    @JvmStatic
    fun getService(): SubscriptionsApi =
        build(R.string.server_subscriptions, true, GsonConverterFactory.create()).create(SubscriptionsApi::class.java)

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

    private fun build(baseUrl: Int, token: Boolean, converterFactory: Converter.Factory?): Retrofit {
        val builder = Retrofit.Builder()
            .baseUrl(context().getString(baseUrl))
            .client(if (token) tokenClient else plainClient)
            // on the main thread, as Retrofit does by itself on Android (it can't tell Robolectric is one)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(ScalarsConverterFactory.create())
        if (converterFactory != null) {
            builder.addConverterFactory(converterFactory).addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        }
        return builder.build()
    }

    /** The application: base URLs and the stored token are application-wide. */
    private fun context(): Context = App.getAppContext()
}
