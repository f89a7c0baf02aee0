/*
 * Lists the calculations from one calculate call and fills in their prices one at a time. onResume
 * fetches calculations when the list is empty. loadNextPrice polls the result endpoint for the
 * first calculation without a price. refreshItems rebuilds adapter rows from calculations and
 * prices. Tapping a priced row sends a create-policy request for that calculation. All
 * subscriptions share one CompositeDisposable that onPause clears, so the next onResume restarts
 * loading for calculations that still lack a price.
 */
package app.obrodex.flow

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.squadron.util.AppUtils
import app.squadron.analytics.AnalyticsLogger
import app.squadron.analytics.RemoteCommandStatus
import app.squadron.api.ApiClient
import app.database.AssetReader
import app.obrodex.ui.adapters.CalculationAdapter
import app.squadron.Network.request.RenessansCalculateRequest
import app.squadron.Network.request.RenessansCreateRequest
import app.squadron.Network.response.RenessansCalculation
import app.squadron.isuzu.R
import app.squadron.models.RenessansCalculationItem
import app.squadron.ui.obrodex.ObroDexScreen
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class CalculationsListFragment : Fragment(), CalculationAdapter.CalculationSelectionListener {

    /**
     * Keys match the ones TabNavigationClickListener puts in the arguments. A null
     * calculationRequest means onResume never starts a calculation.
     */
    private val calculationRequest by lazy { arguments?.getParcelable<RenessansCalculateRequest>("arg_calculation_request") as? RenessansCalculateRequest }
    /**
     * Plain cast, so a missing argument throws on first access, which is the first tap on a priced
     * row.
     */
    private val creationRequest by lazy { arguments?.getSerializable("arg_creation_request") as RenessansCreateRequest }

    /**
     * One client decodes replies with Gson; the scalars client returns raw strings for parsers
     * that read the JSON themselves.
     */
    private val calculationApi = ApiClient.createApi(GsonConverterFactory.create(GsonBuilder().create()))
    private val scalarsApi = ApiClient.createApi(ScalarsConverterFactory.create())

    /**
     * Keyed by calculation id. loadNextPrice treats any present key as done, whatever its value,
     * and onResume compares its size with calculations.
     */
    val prices = mutableMapOf<String, String>()

    /**
     * EmptyDisposable reports itself disposed, so the first tap passes the check in
     * onCalculationSelected and the first dispose() in loadNextPrice does nothing.
     */
    private var calculationDisposable: Disposable = EmptyDisposable.INSTANCE
    private var creationRequestDisposable: Disposable = EmptyDisposable.INSTANCE
    private val disposables = CompositeDisposable()

    var calculations = emptyList<RenessansCalculation>()
    private lateinit var adapter: CalculationAdapter

    fun refreshItems() {
        // Calculations without a price entry get an empty price, which onCalculationSelected
        // ignores.
        adapter.items = calculations.map { RenessansCalculationItem(it.id, it.company.name, prices[it.id] ?: "") }
        adapter.notifyDataSetChanged()
    }

    override fun onCalculationSelected(it: RenessansCalculationItem) {
        if (it.price.isNullOrBlank()) {
            return
        }

        val id = it.id
        // Only one create request runs at a time; taps while a subscription is still live are
        // dropped.
        if (creationRequestDisposable.isDisposed) {

            // copy keeps every creation field and only swaps in the chosen calculation id.
            val request = creationRequest.copy(calculationId = id)

            // Progress shows on subscribe, the reply is parsed off the main thread, and doFinally
            // hides progress after success or error.
            val disposable = scalarsApi.createPolicy(request.toMap(true))
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(ShowProgressConsumerFromPolicy(this))
                    .map(CreateResponseParser)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(ProgressHider(this))
                    .subscribe(CreateSuccessConsumer(this, request),
                            CreateErrorConsumer(this, request))

            disposables.add(disposable)
            creationRequestDisposable = disposable
        }
    }

    fun loadNextPrice() {
        // Nothing happens once every calculation id has a key in prices.
        calculations.firstOrNull { !prices.keys.contains(it.id) }?.let {

            val calculationId = it.id
            // Cancels earlier polling so only one result poll runs.
            calculationDisposable.dispose()

            // The moment 30,000 ms from now, handed to the takeUntil predicate; called at
            // 1,000,000 ms it gives 1,030,000.
            val startTime = System.currentTimeMillis() + 30000

            // repeatWhen lets AwaitResult3s decide when the request is sent again after each
            // completion.
            val resultRequest = scalarsApi.getCalculationResult(calculationId, "YOUR_API_KEY")
                    .subscribeOn(Schedulers.io())
                    .repeatWhen(AwaitResult3s.INSTANCE)

            // Polling stops once SuccessOrTimeoutPredicate passes; the filter keeps only what
            // SuccessPredicate accepts, and firstOrError yields the first kept item, or an error
            // if the stream ends with none.
            val disposable = io.reactivex.rxjava3.internal.operators.flowable.FlowableMap(resultRequest, CalculationResultParser)
                    .takeUntil(SuccessOrTimeoutPredicate<Any>(startTime))
                    .filter(SuccessPredicate.INSTANCE)
                    .firstOrError()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CalculationResultConsumer<Any>(this, calculationId),
                            CalculationErrorConsumer(this))

            disposables.add(disposable)
            calculationDisposable = disposable
        }
    }

    override fun onResume() {
        super.onResume()

        // An empty list triggers a calculation fetch. Otherwise polling that onPause cancelled
        // resumes while prices are missing.
        if (calculations.isEmpty()) {
            calculationRequest?.let {
                val request = it
                val disposable =
                        calculationApi.calculate(request.toMap())
                                .subscribeOn(Schedulers.io())
                                .doOnSubscribe(ShowProgressConsumerFromCalc(this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally(HideProgressActionFromCalc(this))
                                .subscribe(CalculateResponseConsumer<Any>(this, request),
                                        CalculationFailureConsumer(this, request))

                disposables.add(disposable)
            }
        } else if (prices.size < calculations.size) {
            loadNextPrice()
        }
    }

    override fun onPause() {
        super.onPause()
        // clear disposes every subscription but leaves the container usable for the next onResume.
        disposables.clear()
    }

    /**
     * OK always leaves the screen through the activity. b, the request text, is offered for
     * copying only in debug mode and only when it is not blank.
     */
    fun showErrorDialog(error: String, b: String = "") {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogCustom))
        builder.setTitle(getString(R.string.something_gone_wrong))
        builder.setMessage(error)
        builder.setPositiveButton("OK") { _, _ -> (activity as? ObroDexScreen)?.onBackPressed() }
        if (AssetReader.isDebugMode() && !b.isBlank()) {
            builder.setNegativeButton("Копировать содержимое запроса") { _, _ ->
                (context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.let {
                    it.setPrimaryClip(ClipData.newPlainText("simple text", b));
                    AppUtils.showToast(context, "Скопировано")
                }
            }
        }
        // Not cancelable, so the user must press a button.
        builder.setCancelable(false)
        builder.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The adapter exists only from here on; calling refreshItems earlier throws because the
        // property is lateinit.
        adapter = CalculationAdapter(this)
        return inflater.inflate(R.layout.fragment_obrodex_calculations_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // Pops back to the form, which was pushed onto the back stack before this list was shown.
        view.findViewById<TextView>(R.id.change_data).setOnClickListener {
            (activity as? ObroDexScreen)?.supportFragmentManager?.popBackStack()
        }

        AnalyticsLogger.logEvent(RemoteCommandStatus.OSAGO_CALCULATION)
    }
}
