/*
 * Shows one diagnostics report: a header with the report date and completion state, a count of
 * active fault codes, and a list of control units that have such codes. The data comes from
 * lastResponse kept from an earlier render, from a bundled demo asset in demo mode, or from the
 * API through requestReport. That Rx chain shows a loading state, hands the response to showReport
 * through ResponseConsumer and hides the progress bar when it ends. The critical-only filter is
 * read from and saved to settings, and flipping the switch re-renders the cached response without
 * a new request. Tapping a unit opens ErrorsFragment with that unit's codes, and onPause and
 * onResume cancel and restart an unfinished request.
 */
package app.common.errors

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.squadron.util.AppUtils
import app.squadron.api.ApiService
import app.squadron.api.ApiClient
import app.diagnostics.adapter.DiagnosticsDetailsAdapter
import app.database.AssetReader
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.squadron.App
import app.squadron.Network.response.DiagnosticsDetailsResponse
import app.squadron.Network.response.DiagnosticsDtc
import app.squadron.isuzu.R
import app.squadron.ui.diagnostics.DiagnosticsDetailsScreen
import app.squadron.ui.diagnostics.models.DiagnosticsDetailsItem
import app.squadron.ui.diagnostics.models.DiagnosticsDetailsItemError
import com.google.gson.GsonBuilder

/**
 * Acts as the adapter's click listener, so taps on a unit row arrive in onTestClicked.
 */
class DiagnosticsDetailsFragment :
    Fragment(),
    DiagnosticsDetailsAdapter.OnTestClickListener {

    /**
     * Built on first use, so no client is created when the report comes from the cache or the demo
     * asset.
     */
    private val apiService by lazy {
        ApiClient
            .getRetrofit(0, true, true)
            .create(ApiService::class.java)
    }

    /**
     * Starts as an inert placeholder so onPause can always call dispose() even if no request was made.
     */
    private var subscription: io.reactivex.rxjava3.disposables.Disposable = io.reactivex.rxjava3.internal.disposables.EmptyDisposable.INSTANCE

    /**
     * Set only when onPause cancels a request that had not finished, so onResume repeats just that
     * case.
     */
    private var resubscribeOnResume = false

    private val storageManager = SettingsManager(SharedPrefsStorage(App.getAppContext()))

    /**
     * Holds the last list handed to the adapter; a render that finds no units to show leaves it
     * unchanged.
     */
    private var itemsList: List<DiagnosticsDetailsItem> = emptyList()

    /**
     * True hides non-critical codes; the switch holds the opposite value, because its checked
     * state means non-critical codes are shown.
     */
    private var showCriticalOnly = true

    private val adapter = DiagnosticsDetailsAdapter(this)

    /**
     * Falls back to an empty string when no report_id argument was passed, and the request is
     * still sent with that value.
     */
    private val reportId by lazy {
        this.arguments?.getString("report_id") ?: ""
    }

    /**
     * Kept on the fragment instance, which outlives its view when ErrorsFragment replaces it on
     * the back stack, so onViewCreated can render it again without a new request.
     */
    var lastResponse: DiagnosticsDetailsResponse? = null

    /**
     * Historical codes are always hidden; the others pass when the filter is off or the code is
     * critical. For example, an active critical code, an active non-critical code and a historical
     * critical code give 1 visible code with the filter on and 2 with it off.
     */
    private fun shouldShowDtc(dtc: DiagnosticsDtc): Boolean {
        return !dtc.isHistorical() && (!showCriticalOnly || dtc.isCritical())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_diagnostics_details_tests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView()
            .findViewById<RecyclerView>(R.id.recycler_view)
            .layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter =
            adapter

        // The default is true, so critical-only filtering applies until the user changes it; it
        // must be read before any render because showReport filters with it.
        showCriticalOnly = storageManager.storage.getBoolean("DIAGNOSTICS_FILTER_NON_CRITICAL", true)
        requireView().findViewById<SwitchCompat>(R.id.show_not_critical_switch).isChecked =
            !showCriticalOnly

        // Order is cache, then demo asset, then network; the demo path hides the progress bar
        // itself because no Rx chain runs to do it.
        lastResponse?.let { cachedData ->
            showReport(cachedData)
        } ?: run {
            if (App.demoMode) {
                val gson = GsonBuilder().create()
                val demoReport = gson.fromJson(
                    AssetReader.readAsset(requireContext(), getString(R.string.diagnostics_demo_asset)),
                    DiagnosticsDetailsResponse::class.java
                )
                showReport(demoReport)
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
                    View.GONE
                showCriticalOnly = false
            } else {
                requestReport()
            }
        }

        // Registered after isChecked is set from settings, so restoring the saved value does not
        // trigger a re-render or a save.
        requireView()
            .findViewById<SwitchCompat>(R.id.show_not_critical_switch)
            .setOnCheckedChangeListener { _, checked ->
                showCriticalOnly = !checked
                // Re-renders only when a response is already held; a change made during loading
                // still applies, since showReport reads showCriticalOnly when the response
                // arrives.
                lastResponse?.let { cachedData ->
                    showReport(cachedData)
                }
                storageManager.storage.saveBoolean(showCriticalOnly, "DIAGNOSTICS_FILTER_NON_CRITICAL")
            }
    }

    /**
     * Fills the header from the response and rebuilds the unit list under the current filter; the
     * view must exist, because every step calls requireView.
     */
    fun showReport(data: DiagnosticsDetailsResponse) {
        // Keep the response so it can be rendered again
        lastResponse = data

        // date && text
        requireView().findViewById<TextView>(R.id.date_text).text =
            AppUtils.formatIsoToDayTime(data.reportDateTime) ?: ""
        // A reportState of 2 shows the completed text and the success color, and any other value
        // shows the failed text and color.
        if (data.reportState == 2) {
            requireView().findViewById<TextView>(R.id.diag_status_text).text =
                resources.getString(R.string.diagnostics_completed)
            val color =
                requireView().findViewById<CardView>(R.id.diag_stat_block)
            color.setCardBackgroundColor(
                AppUtils.getThemeValue(
                    context,
                    R.attr.statSuccess
                )
            )
        } else {
            requireView().findViewById<TextView>(R.id.diag_status_text).text =
                resources.getString(R.string.diagnostics_failed)
            val color =
                requireView().findViewById<CardView>(R.id.diag_stat_block)
            color.setCardBackgroundColor(AppUtils.getThemeValue(context, R.attr.statFailed))
        }
        requireView().findViewById<CardView>(R.id.header_block).visibility = View.VISIBLE

        // get list && alerts
        val list = data.ecu.filter { ecu ->
            ecu.dtc.any { shouldShowDtc(it) }
        }

        // set color & text dtc errors
        if (list.isEmpty()) {
            // No unit has a visible code, so the count is blanked and the list hidden, while the
            // adapter keeps its previous items.
            requireView().findViewById<TextView>(R.id.alerts_number)
                .setTextColor(Color.parseColor("#BDBDBD"))
            requireView().findViewById<TextView>(R.id.alerts_number).text = ""
            requireView().findViewById<ImageView>(R.id.warning_icon)
                .setColorFilter(Color.parseColor("#BDBDBD"))
            requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.no_errors_text).visibility =
                View.VISIBLE
        } else {
            val color = AppUtils.getThemeValue(context, R.attr.statFailed)
            requireView().findViewById<TextView>(R.id.alerts_number).setTextColor(
                color
            )
            // Counts visible codes across all units; for example, units with 2 and 1 visible codes
            // pass 3 to the format string.
            requireView().findViewById<TextView>(R.id.alerts_number).text =
                getString(
                    R.string.diagnostics_dtc_count,
                    list.sumOf { ecu -> ecu.dtc.count { shouldShowDtc(it) } },
                )
            requireView().findViewById<ImageView>(R.id.warning_icon).setColorFilter(color)

            // Each unit becomes one row named by its trimmed description, or by ecuCodeHex when
            // the description is null or empty, and carries only its visible codes.
            itemsList = list.map { ecu ->
                DiagnosticsDetailsItem(
                    id = ecu.ecuId,
                    name = if (ecu.ecuDescription.isNullOrEmpty()) ecu.ecuCodeHex
                    else (ecu.ecuDescription as CharSequence).trim().toString(),
                    errors = ecu.dtc.filter { shouldShowDtc(it) }.map { dtc ->
                        DiagnosticsDetailsItemError(
                            code = dtc.dtcCode,
                            isCritical = dtc.severity == 1,
                            maturity = dtc.getMaturityDescriptions(requireContext()),
                            description = dtc.dtcDescription,
                        )
                    }
                )
            }
            // The whole list is replaced, so the adapter is told that everything changed.
            adapter.items = itemsList
            adapter.notifyDataSetChanged()
            requireView().findViewById<TextView>(R.id.no_errors_text).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility =
                View.VISIBLE
        }
    }

    /**
     * Acts only when the host activity is a DiagnosticsDetailsScreen; otherwise the tap is
     * ignored.
     */
    override fun onTestClicked(item: DiagnosticsDetailsItem) {
        val activity = activity
        if (activity is DiagnosticsDetailsScreen) {
            val transaction = activity.supportFragmentManager.beginTransaction()
            val fragment = ErrorsFragment()
            val bundle = Bundle()
            bundle.putString(
                "name",
                item.name
            )
            // Keys and types must match what ErrorsFragment reads back: a name string and an Array
            // of DiagnosticsDetailsItemError.
            bundle.putSerializable(
                "errors_list",
                item.errors.toTypedArray()
            )
            fragment.arguments = bundle
            transaction.replace(R.id.fragment_container, fragment)
            // The back stack entry lets Back return here, where this fragment's view is rebuilt
            // and rendered from lastResponse.
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    /**
     * The new subscription is stored so onPause can cancel it; the loading step hides the header
     * and list at subscribe time, and results come back on the main thread because every consumer
     * touches views.
     */
    private fun requestReport() {
        subscription = apiService.getDiagnosticsDetails(
            reportId,
            AppUtils.getLocale(context)
        )
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .doOnSubscribe(LoadingStateConsumer<Any>(this))
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .doFinally(HideProgressAction(this))
            .subscribe(ResponseConsumer<Any>(this), GenericErrorConsumer<Any>(this))
    }

    override fun onResume() {
        super.onResume()
        if (resubscribeOnResume) {
            // Cleared before requesting, so a single pause leads to at most one retry.
            resubscribeOnResume = false
            requestReport()
        }
    }

    override fun onPause() {
        // Disposing on pause drops an in-flight request so its callbacks cannot touch a view that
        // is gone; onResume requests again if one was dropped here.
        if (!subscription.isDisposed) {
            resubscribeOnResume = true
        }
        subscription.dispose()
        super.onPause()
    }
}
