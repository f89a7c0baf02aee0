/*
 * Fragment that, while resumed, polls a policy's status until the server reports it ready and
 * passes that reply to PolicyStatusConsumer on the main thread, which starts the policy-info
 * chain. The flow classes reach its arguments, both API instances and its CompositeDisposable
 * through the fragment reference. onPause clears that composite, which stops all polling, and the
 * next onResume starts over from the first status request.
 */
package app.obrodex.flow

import android.app.AlertDialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.squadron.Network.request.RenessansCalculateRequest
import app.squadron.Network.request.RenessansCreateRequest
import app.squadron.api.ApiClient
import app.squadron.isuzu.R
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ApiHolder : Fragment() {
    val policyIdLazy = lazy { arguments?.getString(ARG_POLICY_ID).orEmpty() }
    val calculationRequestLazy = lazy {
        arguments?.getParcelable<RenessansCalculateRequest>(ARG_CALCULATION_REQUEST)
    }
    /**
     * Cast to a non-null type, so reading it with the argument absent throws rather than yielding
     * null.
     */
    val creationRequestLazy = lazy {
        arguments?.getSerializable(ARG_CREATION_REQUEST) as RenessansCreateRequest
    }

    /**
     * jsonApi decodes bodies with Gson for policy-info polling; textApi yields raw strings, which
     * the status poll parses itself.
     */
    val jsonApi = ApiClient.createApi(GsonConverterFactory.create(GsonBuilder().create()))
    val textApi = ApiClient.createApi(ScalarsConverterFactory.create())
    val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ):
            View? = inflater.inflate(R.layout.fragment_obrodex_status_check, container, false)

    override fun onResume() {
        super.onResume()
        val statusRequest = textApi.getPolicyStatus(policyIdLazy.value, API_KEY)
        // repeatWhen re-subscribes, resending the request, each time the AwaitResultD handler
        // emits.
        val statusResponses =
            io.reactivex.rxjava3.internal.operators.single.SingleMap(statusRequest, PolicyStatusFallbackParser.INSTANCE).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).repeatWhen(AwaitResultD.INSTANCE)
        // The same predicate ends polling and filters. takeUntil passes the first matching reply
        // and then completes, and the filter drops the earlier ones, so firstOrError yields that
        // reply, or NoSuchElementException if repetition stops first.
        val statusCheck = io.reactivex.rxjava3.internal.operators.flowable.FlowableFilter(
            io.reactivex.rxjava3.internal.operators.flowable.FlowableTakeUntilPredicate(statusResponses, PolicyStatusReadyFilter),
            PolicyStatusReadyFilter
        ).firstOrError()
        val mainThread = AndroidSchedulers.mainThread()
        val observer = io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver(PolicyStatusConsumer(this), ServerErrorHandler(this))
        // results are delivered to the observer on the main thread
        try {
            statusCheck.observeOn(mainThread).subscribe(observer)
        } catch (e: NullPointerException) {
            throw e
        } catch (e: Throwable) {
            io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(e)
            val failure = NullPointerException("subscribeActual failed")
            failure.initCause(e)
            throw failure
        }
        // clear() disposes the observer but keeps the composite usable for the next onResume.
        disposables.add(observer)
    }

    override fun onPause() {
        super.onPause()
        disposables.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val API_KEY = "YOUR_API_KEY"
        const val ARG_POLICY_ID = "arg_policy_id"
        const val ARG_CALCULATION_REQUEST = "arg_calculation_request"
        const val ARG_CREATION_REQUEST = "arg_creation_request"

        /**
         * Not cancelable, so only the OK button dismisses it.
         */
        fun showErrorDialog(fragment: ApiHolder, errorMessage: String) {
            AlertDialog.Builder(ContextThemeWrapper(fragment.context, R.style.AlertDialogCustom)).apply {
                setTitle(fragment.getString(R.string.something_gone_wrong))
                setMessage(errorMessage)
                setPositiveButton("OK", BackPressDialogListener(fragment))
                setCancelable(false)
                show()
            }
        }
    }
}
