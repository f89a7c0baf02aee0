/*
 * Handles the form's three buttons, with the action code picking the behaviour. Code 0 checks
 * every validated field and, if all pass, builds the form data, looks up a base price and sends
 * the driver and document details to the KBM endpoint. The result goes to
 * CalculationResultConsumer and any error goes to JalviroErrorConsumer. If a field fails, an alert
 * names the first failing field instead. Codes 1 and 2 hand off to the hosting JalviroScreen, and
 * the listener does nothing when the fragment is not attached to one.
 */
package app.jalviro.callbacks

import android.view.View
import app.squadron.Network.request.JalviroKBMNotRestrictedRequest
import app.squadron.Network.request.JalviroKBMRestrictedRequest
import app.squadron.api.JalviroKbmApi
import app.squadron.api.ApiClient
import app.squadron.isuzu.BuildConfig
import app.squadron.isuzu.R
import app.squadron.ui.obrodex.widgets.ObroDexAutocompleteField
import app.squadron.ui.obrodex.widgets.ObroDexDriversBlock
import app.squadron.ui.obrodex.widgets.ObroDexField
import app.squadron.ui.jalviro.JalviroScreen
import app.squadron.util.AppUtils
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The action codes are assigned in JalviroFormFragment.onViewCreated: 0 is the calculate button, 1
 * is send request and 2 is recalculate.
 */
class JalviroFormClickListener(private val action: Int, private val fragment: JalviroFormFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // Validation runs over the fragment's list, which has already dropped hidden
                // fields, so hidden inputs never block the calculation.
                if (fragment.validatableFields.all { it.isValid() }) {
                    val activity: JalviroScreen = fragment.activity as? JalviroScreen ?: return
                    // The activity keeps this snapshot before the request starts, so later screens
                    // can read what was submitted.
                    val formData = fragment.buildFormData().also { activity.lastFormData = it }
                    // buildFormData gives a null car type for marks other than Ford and UAZ. Any
                    // type without an entry in basePrices ends the click with the fallback view
                    // and sends no network call.
                    val basePrice = JalviroScreen.basePrices[formData.carType] ?: run {
                        activity.showCalculationFallback()
                        return
                    }
                    val requestMap = formData.run {
                        // driverLicense is series plus one space plus number, for example "1234
                        // 567890", which splits into "1234" and "567890". Destructuring needs at
                        // least two parts.
                        val (series, number) = driverLicense.split(" ")
                        // With limited drivers only the personal and licence data is sent. Without
                        // the limit, the request also names the document type and adds the VIN.
                        if(limitDrivers) JalviroKBMRestrictedRequest(name, surname, middleName, birthday, series, number).toMap()
                        else JalviroKBMNotRestrictedRequest(
                                name,
                                surname,
                                middleName,
                                birthday,
                                documentType = JalviroKBMNotRestrictedRequest.DocumentType.DRIVER_LICENSE,
                                documentSeries = series,
                                documentNumber = number,
                                vin = carVin
                        ).toMap()
                    }
                    // A new client with 10-second connect, read and write timeouts is built on
                    // every calculate click.
                    val retrofitServices = Retrofit.Builder()
                            .baseUrl(fragment.getString(R.string.server_kbm))
                            .client(OkHttpClient.Builder()
                                .connectionSpecs(ApiClient.connectionSpecs)
                                .addInterceptor(HttpLoggingInterceptor().apply {
                                    // Requests carry the API key and personal data, so full logging is kept to debug builds
                                    level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                                })
                                .connectTimeout(10, TimeUnit.SECONDS)
                                .readTimeout(10, TimeUnit.SECONDS)
                                .writeTimeout(10, TimeUnit.SECONDS)
                                .build())
                            .addCallAdapterFactory(retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                            .build()
                            .create(JalviroKbmApi::class.java)
                    // The request runs on the io scheduler and results are delivered on the main
                    // thread. doOnTerminate follows observeOn, so onFetchKbmDone runs there after
                    // both success and error. Keeping the Disposable on the activity lets it
                    // cancel the call.
                    retrofitServices
                        .fetchKbm("YOUR_PARSER_API_KEY", requestMap)
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe { activity.onFetchKbmStart() }
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate { activity.onFetchKbmDone() }
                        .subscribe(
                            CalculationResultConsumer(activity, basePrice, formData),
                            JalviroErrorConsumer<Any>(activity)
                        ).also { activity.calculationDisposable = it}
                } else {
                    // This branch runs only when at least one field is invalid, so firstOrNull
                    // finds one. Each widget type supplies its own text, and an unknown type gives
                    // a null message.
                    AppUtils.showAlert(fragment.context,
                            fragment.getString(R.string.obrodex_check_field),
                            fragment.validatableFields.firstOrNull { !it.isValid() }.let {
                                // For an ObroDexField the label and validation message are joined
                                // and then trimmed, so an empty message leaves just the label.
                                when (it) {
                                    is ObroDexField -> "${it.label} ${it.validateMessage}".trim()
                                    is ObroDexDriversBlock -> it.getInvalidFieldLabels().firstOrNull()
                                    is ObroDexAutocompleteField -> it.label
                                    else -> null
                                }
                            })
                }
            }
            // Action 1 leaves the request entirely to the screen.
            1 -> (fragment.activity as? JalviroScreen)?.requestCalculation()
            // Pushing StateIdle makes the fragment's state observer in onResume hide the result
            // and unlock the fields for editing.
            2 -> (fragment.activity as? JalviroScreen)?.stateSubject?.onNext(JalviroState.StateIdle)
        }
    }

}
