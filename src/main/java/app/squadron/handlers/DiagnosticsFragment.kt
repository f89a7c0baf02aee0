/*
 * Lists a vehicle's diagnostic reports and follows a remote diagnostics command until it finishes.
 * Reports are loaded page by page through an Rx request, or from a bundled asset in demo mode, and
 * merged into one list behind the adapter. Command state comes back as JSON through Retrofit
 * callbacks. It is turned into CommandEvents on the EventBus and handled by onEvent(CommandEvent),
 * which updates the button, alerts and analytics. After a command succeeds, a placeholder row is
 * shown and the list is reloaded every 5 s until a new report id appears at the top. EventBus
 * registration follows onResume/onPause, and queued calls are cancelled in onDestroy.
 */
package app.squadron.handlers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.squadron.App
import app.squadron.util.AppUtils
import app.squadron.util.DebugLog
import app.squadron.Network.response.DiagnosticsListItem
import app.squadron.Network.response.DiagnosticsListResponse
import app.squadron.analytics.AnalyticsLogger
import app.squadron.analytics.RemoteCommandStatus
import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import app.squadron.api.BusEvent
import app.squadron.api.CarDataEvent
import app.squadron.api.CommandEvent
import app.database.AssetReader
import app.squadron.dialogs.EndlessScrollListener
import app.squadron.ui.adapters.DiagnosticsAdapter
import app.ui.onboarding.items.DiagnosticListItem
import app.squadron.isuzu.R
import app.squadron.ui.NoDataBlock
import app.squadron.ui.TabsScreen

import com.google.gson.GsonBuilder

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the Retrofit callback for command-state calls, the swipe-refresh listener and the
 * adapter's click listener at once.
 */
class DiagnosticsFragment : Fragment(), Callback<String>, SwipeRefreshLayout.OnRefreshListener, DiagnosticsAdapter.OnDiagnosticClickListener {
    var reportAdapter: DiagnosticsAdapter? = null
    /**
     * Full list behind the adapter. While polling, index 0 may hold a placeholder item whose
     * reportId is null.
     */
    var reports: ArrayList<DiagnosticListItem?> = ArrayList()
    @JvmField var refreshLayout: SwipeRefreshLayout? = null
    var scrollListener: EndlessScrollListener? = null
    lateinit var layoutManager: LinearLayoutManager
    var diagnosticsApi: ApiService? = null
    @JvmField var startButton: Button? = null
    var noDataBlock: NoDataBlock? = null
    @JvmField var commandTimer: Timer? = null
    var refreshTimer: Timer? = null
    /**
     * Stays true across onPause, so that onResume can restart the refresh timer. It is cleared
     * only when showReports sees a new report.
     */
    var polling = false
    @JvmField var powerPackOn: Boolean = false
    /**
     * -1 means no command is tracked, and onEvent(CommandEvent) ignores every event while it holds
     * that value.
     */
    @JvmField var activeCommandState = -1
    var currentCommandCode = -1
    /**
     * Counted up by CommandPollTask. Once it reaches 305 the task stops and times out.
     */
    @JvmField var pollCount = 0
    var currentCommandId: String? = null
    /**
     * Each enqueued command-state call is kept until onDestroy, which cancels them all.
     */
    @JvmField val calls: MutableList<Call<String>> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        diagnosticsApi = ApiClient.getRetrofit(0, true, true)
            .create<ApiService>(ApiService::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_diagnostic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        refreshLayout!!.setOnRefreshListener(this)
        val reportList = view.findViewById<RecyclerView>(R.id.diagnosticList)
        reportAdapter = DiagnosticsAdapter(this)
        reportList.adapter = reportAdapter
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        reportList.layoutManager = layoutManager
        // The scroll listener requests the next page and never forces a refresh, so it gives way
        // to a load that is already running.
        scrollListener = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                loadReports(page, false)
            }
        }
        reportList.addOnScrollListener(scrollListener!!)
        val scheduleButton = view.findViewById<FrameLayout>(R.id.scheduleButton)
        scheduleButton.setOnClickListener(DiagnosticClickListener(this))
        startButton = view.findViewById(R.id.startDiagnosticsButton)
        startButton?.setOnClickListener(DiagnosticsStartClickListener(this))
        val activity = activity as TabsScreen?
        powerPackOn = activity != null && activity.diagnosticsEnabled
        loadReports(0, false)
    }

    /**
     * page 0 fetches the newest 20 reports. The result is handled by DiagnosticsPageConsumer, and
     * errors go to ErrorToastConsumer. The subscription is kept in disposable so that onPause can
     * cancel it.
     */
    fun loadReports(page: Int, forceRefresh: Boolean) {
        // When App.demoMode is set, reports come from the bundled reportList.json instead of the
        // network, and the refresh and paging logic below is skipped.
        if (app.squadron.App.demoMode) {
            val apiResponse = AssetReader.readAsset(requireContext(), "reportList.json")
            val gson = GsonBuilder().create()
            val data = gson.fromJson(apiResponse, DiagnosticsListResponse::class.java)
            showReports(data.data.toMutableList(), true, ZERO)
            return
        }
        // Skips a new request while a load is shown as running, unless forceRefresh is set by a
        // swipe. This keeps polling and paging from stacking up requests.
        if (refreshLayout!!.isRefreshing && !forceRefresh) return
        refreshLayout!!.isRefreshing = true
        val activity = activity as TabsScreen?
        disposable = diagnosticsApi!!.getDiagnostics(app.squadron.App.vehicleId, page, 20)
            .subscribeOn(Schedulers.io())!!
            .observeOn(AndroidSchedulers.mainThread())!!
            .subscribe(DiagnosticsPageConsumer(this, page, forceRefresh), ErrorToastConsumer(this))
    }

    /**
     * Maps the received items to list rows and merges them into reports. skipHeader replaces the
     * whole list. position ZERO prepends the rows, and any other value appends them.
     */
    fun showReports(reportsList: MutableList<DiagnosticsListItem?>, skipHeader: Boolean, position: Int) {
        if (view == null) return
        // Polling ends when the newest received report differs from the one below the placeholder.
        // Example: reports = [placeholder, A] and the list received is [B, A]. B differs from A,
        // so the placeholder is removed, polling stops and the timer is cancelled.
        if (polling && !reportsList.isEmpty()) {
            if (reports.size == ONE || (reports.size > ONE && !reportsList[ZERO]!!.reportId.equals(
                    reports[ONE]!!.reportId
                ))
            ) {
                reports.removeAt(ZERO)
                polling = false
                if (refreshTimer != null) {
                    refreshTimer!!.cancel()
                    refreshTimer = null
                }
            }
        }
        // While polling goes on, a null entry is inserted first. The loop below turns it into a
        // new placeholder row, because reports is cleared next.
        if (skipHeader) {
            if (polling) reportsList.add(ZERO, null)
        }
        if (skipHeader) reports.clear()
        val reportsSubList: MutableList<DiagnosticListItem?> = ArrayList<DiagnosticListItem?>()
        for (reportItem in reportsList) {
            val listItem = if (reportItem == null)
                DiagnosticListItem(null, null, "", 1, -1, false)
            else
                DiagnosticListItem(
                    reportItem.reportId,
                    null,
                    AppUtils.formatIsoToDayTime(reportItem.reportDateTime),
                    reportItem.reportState,
                    reportItem.count,
                    false
                )
            reportsSubList.add(listItem)
        }
        // Only position ZERO puts new rows ahead of the ones already in the list. A later page is
        // appended at the end.
        if (position == ZERO) {
            reports.addAll(ZERO, reportsSubList)
        } else {
            reports.addAll(reportsSubList)
        }
        // keep only the first item for each report id
        reports = ArrayList(reports.distinctBy { it?.reportId })
        reportAdapter!!.submitItems(reports.filterNotNull())
        refreshLayout!!.isRefreshing = false
        showEmptyState(false)
    }

    /**
     * Shows or hides the "no data" block. The block is created only once and kept in noDataBlock,
     * so repeated calls with true do not add it twice. Hiding removes it and resets the field.
     */
    fun showEmptyState(show: Boolean) {
        val root = view
        if (root == null) return
        val swipeLayout = root.findViewById<FrameLayout>(R.id.swipeFrameLayout)
        if (show) {
            // Showing the empty state also clears the report list and the adapter.
            reports.clear()
            reportAdapter!!.submitItems(reports.filterNotNull())
            root.findViewById<View?>(R.id.reportsTitle).setVisibility(View.GONE)
            if (noDataBlock == null) {
                noDataBlock = NoDataBlock(root.context, false)
                noDataBlock!!.setHeaderText(root.getResources().getString(R.string.no_data_diagnostics))
                swipeLayout.addView(noDataBlock)
            }
        } else {
            root.findViewById<View?>(R.id.reportsTitle).setVisibility(View.VISIBLE)
            if (noDataBlock != null) {
                swipeLayout.removeView(noDataBlock)
                noDataBlock = null
            }
        }
    }

    /**
     * Handles only responses whose raw description contains "/commands/". A 200 response with a
     * body is parsed as a state array or a single object. Any other response shows the start-error
     * toast and re-enables the button.
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {
        DebugLog.logDebug("Response code: " + response.code(), this.javaClass)
        DebugLog.logDebug(response.message(), javaClass)
        DebugLog.logDebug(response.raw().toString(), javaClass)
        if (response.raw().toString().contains("/commands/")) {
            DebugLog.logDebug(response.raw().toString(), javaClass)
            var result: JSONArray
            var result2: JSONObject
            if (response.code() == 200 && response.body() != null) {
                try {
                    // The choice between an array and an object depends on whether the raw
                    // response description contains "state".
                    if (response.raw().toString().contains("state")) {
                        result = JSONArray(response.body())
                        manageCommandJsonArray(result.toString())
                    } else {
                        result2 = JSONObject(response.body())
                        manageCommandJson(result2.toString())
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    resetStartButton()
                }
            } else {
                AppUtils.showToast(
                    App.getAppContext(),
                    getResources().getString(R.string.diagnostics_start_error)
                )
                resetStartButton()
            }
        }
    }

    /**
     * A failed command-state call clears the list into the empty state and re-enables the start
     * button.
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
        refreshLayout!!.isRefreshing = false
        showEmptyState(true)
        resetStartButton()
        t.printStackTrace()
    }

    override fun onResume() {
        DebugLog.logDebug("onResume", this.javaClass)
        // Checks registration first, because onDestroy also unregisters and EventBus rejects a
        // second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        // onPause cancels the refresh timer but keeps polling, so the reloads start again here.
        if (polling) startPolling()
        scrollListener!!.resetState()
        super.onResume()
    }

    override fun onPause() {
        DebugLog.logDebug("onPause", this.javaClass)
        // Cancels any getDiagnostics request still running. This keeps its consumer from touching
        // the view while the fragment is paused.
        disposable.dispose()
        refreshLayout?.isRefreshing = false
        resetStartButton()
        if (refreshTimer != null) {
            refreshTimer!!.cancel()
            refreshTimer = null
        }
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onDestroy() {
        DebugLog.logDebug("onDestroy", this.javaClass)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        // The calls are cancelled after super.onDestroy, so their callbacks do not reach this
        // fragment after it is destroyed.
        calls.forEach { call -> call.cancel() }
    }

    /**
     * Starts out disposed, so onPause can call dispose before any load has run.
     */
    var disposable: Disposable = Disposable.disposed();
    override fun onRefresh() {
        loadReports(0, true)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            AnalyticsLogger.logScreen("CarDetailsDiagnostics", this.javaClass.simpleName)
        }
    }

    @Subscribe
    fun onEvent(event: BusEvent) {
        DebugLog.logDebug(event.code.toString() + "", this.javaClass)
        // Only bus code 679 triggers a reload of the first page. Every other code is only logged.
        if (event.code == 679) loadReports(0, false)
    }

    @Subscribe
    fun onEvent(event: CarDataEvent) {
        DebugLog.logDebug("onEvent: " + event.type, this.javaClass)
        // Only events of type 1 carry the DATA JSON read here. Other types are only logged.
        if (event.type == 1) {
            val dataJSON = event.getValue("DATA")
            DebugLog.logDebug("manageJSON $dataJSON", this.javaClass)
            if (dataJSON == null  || view == null) {
                DebugLog.logDebug("NULL JSON", this.javaClass)
                return
            }
            val jsonObject: JSONObject = try {
                JSONObject(dataJSON)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return
            }
            // Any positive power_pack_status counts as on. A missing or null field leaves
            // powerPackOn as it was.
            if (!jsonObject.isNull("power_pack_status")) {
                try {
                    val ppStatus = jsonObject.getInt("power_pack_status")
                    powerPackOn = ppStatus > 0
                    DebugLog.logDebug(
                        "power_pack_status $ppStatus $powerPackOn",
                        this.javaClass
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    return
                }
            } else DebugLog.logDebug("NO power_pack_status", this.javaClass)
        }
    }

    @Subscribe
    fun onEvent(event: CommandEvent) {
        // Events are dropped while no command is active.
        if (activeCommandState == -1) return
        val commandID = event.commandId
        val tcuCommandId = event.tcuCommandId
        DebugLog.logDebug("currentCommandID: $currentCommandId", this.javaClass)
        // The first event with resultCode -1 and a command id fixes which command is tracked.
        // Later events are handled only if their commandId matches it.
        if (commandID != null && currentCommandId == null && event.resultCode == -1) {
            currentCommandId = commandID
        } else if (currentCommandId != null && currentCommandId == commandID) {
            // On success, a placeholder row goes on top and polling starts, so the new report
            // appears once the server lists it. All command state is then reset.
            if (event.resultCode == 2) {//success
                AnalyticsLogger.logEvent(RemoteCommandStatus.DIAGNOSTICS_SUCCESS)
                reports.add(ZERO, DiagnosticListItem(null, null, "", 1, -1, false))
                reportAdapter!!.submitItems(reports.filterNotNull())
                layoutManager.scrollToPosition(0);
                startPolling()
                DebugLog.logDebug("command success: ", this.javaClass)
                activeCommandState = -1
                resetStartButton()
                loadReports(0, false)
                hideCommandState()
                currentCommandId = null
                currentCommandCode = -1
            } else if (event.resultCode == 1) {//fail
                // Fail reasons are matched in lower case against fixed substrings. Analytics gets
                // one event from this timeout check and a second, more specific one below.
                val failReason = event.failReason.lowercase(Locale.getDefault())
                if (failReason.contains("timeout")) {
                    AnalyticsLogger.logEvent(RemoteCommandStatus.DIAGNOSTICS_ERROR)
                } else {
                    AnalyticsLogger.logEvent(RemoteCommandStatus.DIAGNOSTICS_FAILURE)
                }
                DebugLog.logDebug("command fail: ", this.javaClass)
                activeCommandState = -1
                resetStartButton()
                loadReports(0, false)
                var alertTitle = ""
                var alertText = ""
                var remoteCommandStatus: RemoteCommandStatus
                // The first matching substring wins, so the order of these checks decides the
                // alert and the status. Anything unmatched falls through to the generic failure
                // text.
                if (failReason.contains("ignitionisoff")) {
                    alertTitle = getString(R.string.diagnostics_start_failed)
                    alertText = getString(R.string.diagnostics_ignition_error)
                    remoteCommandStatus = RemoteCommandStatus.DIAGNOSTICS_FAILURE_IGNITION_IS_OFF
                } else if (failReason.contains("testerpresent")) {
                    alertTitle = getString(R.string.attention)
                    alertText = getString(R.string.diagnostics_error_tester_present)
                    remoteCommandStatus = RemoteCommandStatus.DIAGNOSTICS_FAILURE_TESTER_PRESENT
                } else if (failReason.contains("noresponse")) {
                    alertTitle = getString(R.string.attention)
                    alertText = getString(R.string.commands_not_configured_error)
                    remoteCommandStatus = RemoteCommandStatus.DIAGNOSTICS_FAILURE_NO_RESPONSE
                } else if (failReason.contains("wrongresponse")) {
                    alertTitle = getString(R.string.attention)
                    alertText = getString(R.string.commands_not_configured_error)
                    remoteCommandStatus = RemoteCommandStatus.DIAGNOSTICS_FAILURE_WRONG_RESPONSE
                } else if (failReason.contains("notconfigured")) {
                    alertTitle = getString(R.string.attention)
                    alertText = getString(R.string.commands_not_configured_error)
                    remoteCommandStatus = RemoteCommandStatus.DIAGNOSTICS_FAILURE_NOT_CONFIGURED
                } else if (failReason.contains("notauthorized")) {
                    alertTitle = getString(R.string.attention)
                    alertText = getString(R.string.commands_not_configured_error)
                    remoteCommandStatus = RemoteCommandStatus.DIAGNOSTICS_FAILURE_NOT_AUTHORIZED
                } else if (failReason.contains("timeout")) {
                    alertTitle = getString(R.string.diagnostics_error_title)
                    alertText = getString(R.string.commands_timeout_error)
                    // Example: "Timeout: 300 seconds have passed" becomes "timeout: 300 seconds
                    // have passed". It contains both "timeout" and "have passed", so TIMEOUT1 is
                    // logged. A timeout reason without "have passed" logs TIMEOUT2.
                    remoteCommandStatus = if (failReason.contains("have passed")) {
                        RemoteCommandStatus.DIAGNOSTICS_FAILURE_TIMEOUT1
                    } else {
                        RemoteCommandStatus.DIAGNOSTICS_FAILURE_TIMEOUT2
                    }
                } else if (failReason.contains("not supported")) {
                    alertTitle = getString(R.string.diagnostics_error_title)
                    alertText = getString(R.string.commands_not_supported_error)
                    remoteCommandStatus = RemoteCommandStatus.DIAGNOSTICS_FAILURE_NOT_SUPPORTED
                } else if (failReason.contains("vehicle not found")) {
                    alertTitle = getString(R.string.attention)
                    alertText = getString(R.string.commands_vehicle_not_found_error)
                    remoteCommandStatus = RemoteCommandStatus.DIAGNOSTICS_FAILURE_VEHICLE_NOT_FOUND
                } else {
                    alertTitle = getString(R.string.attention)
                    alertText = getString(R.string.diagnostics_start_failed)
                    remoteCommandStatus = RemoteCommandStatus.DIAGNOSTICS_FAILURE_UNKNOWN
                }
                AnalyticsLogger.logEvent(remoteCommandStatus)
                if (view != null) AppUtils.showAlert(context, alertTitle, alertText)
                hideCommandState()
                currentCommandId = null
                currentCommandCode = -1
            } else {//processing
                var commandState = ""
                // Any result code other than 1 or 2 counts as in progress. Known status names are
                // mapped to display text, and an unknown status leaves the label unchanged.
                when (event.status) {
                    "Received" -> commandState = "Команда получена сервером"
                    "CommandSentWuSms" -> commandState = "Отправка команды"
                    "WakeUpTcu" -> commandState = "Отправка смс"
                    "CommandSent" -> commandState = "Отправка команда отправлена"
                    "Processing" -> commandState = "Команда выполняется"
                }
                if (view != null && !commandState.isEmpty())
                    (requireView().findViewById<View?>(R.id.commandState) as TextView).text = getString(R.string.tab_control_command_state, commandState)
            }
        }

        // The TCU command code is stored from the first event that carries one and is kept until
        // the command ends.
        if (tcuCommandId != -1 && currentCommandCode == -1) {
            currentCommandCode = tcuCommandId
        }
    }

    /**
     * Turns each element that has command_id into a CommandEvent. Failed gives CommandEvent(1)
     * with fail_reason when present, Completed gives CommandEvent(2) and any other state gives
     * CommandEvent(0). Each event is posted on the EventBus and reaches onEvent(CommandEvent).
     */
    fun manageCommandJsonArray(result: String?) {
        DebugLog.logDebug("manageCommandJSONArray $result", this.javaClass)
        if (result == null) {
            DebugLog.logDebug("NULL JSON", this.javaClass)
            return
        }
        var state: String
        var commandEvent: CommandEvent
        val jsonArray: JSONArray = try {
            JSONArray(result)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return
        }
        val activity = activity as TabsScreen?
        for (i in 0 until jsonArray.length()) {
            try {
                val obj = jsonArray.getJSONObject(i)
                // An element that cannot be read is skipped, and the loop goes on with the rest.
                if (obj.has("command_id")) {
                    state = obj.getString("command_state")
                    if (state == "Failed") {
                        commandEvent = CommandEvent(1)
                        if (!obj.isNull("fail_reason")) {
                            commandEvent.failReason = (obj.getString("fail_reason"))
                        }
                    } else if (state == "Completed") {
                        commandEvent = CommandEvent(2)
                    } else {
                        commandEvent = CommandEvent(0)
                    }
                    commandEvent.status = (state)
                    commandEvent.commandId = obj.getString("command_id")
                    EventBus.getDefault().post(commandEvent)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        DebugLog.logDebug("JSON: $jsonArray", this.javaClass)
    }

    fun manageCommandJson(result: String?) {
        DebugLog.logDebug("manageCommandJSON", this.javaClass)
        if (result == null) {
            DebugLog.logDebug("NULL JSON", this.javaClass)
            resetStartButton()
            return
        }
        val jsonObject: JSONObject = try {
            JSONObject(result)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            resetStartButton()
            return
        }
        val activity = activity as TabsScreen?
        DebugLog.logDebug("JSON: $jsonObject", this.javaClass)
        // Posts a CommandEvent(-1) with whichever ids are present. This is the kind of event that
        // onEvent(CommandEvent) uses to start tracking a command id. Invalid JSON re-enables the
        // button and posts nothing.
        val commandEvent = CommandEvent(-1)
        if (jsonObject.has("command_id") && !jsonObject.isNull("command_id")) {
            try {
                commandEvent.commandId = jsonObject.getString("command_id")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                resetStartButton()
            }
        }
        if (jsonObject.has("tcu_command_id") && !jsonObject.isNull("tcu_command_id")) {
            try {
                commandEvent.tcuCommandId = jsonObject.getInt("tcu_command_id")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                resetStartButton()
            }
        }
        EventBus.getDefault().post(commandEvent)
    }

    /**
     * Sets polling even when a timer already exists. The early return keeps more than one refresh
     * timer from running.
     */
    fun startPolling() {
        polling = true
        if (refreshTimer != null) return
        refreshTimer = Timer()
        // Runs at once and then every 5,000 ms (60 * 1000 / 12). The Timer thread passes each
        // reload to the UI thread, and the reload is skipped when the fragment has no activity.
        refreshTimer!!.schedule(object : TimerTask() {
            override fun run() {
                val activity = activity
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        loadReports(0, false)
                    }
                } as Runnable)
            }
        }, 0, (60 * 1000 / 12).toLong())
    }

    /**
     * The command timer is cancelled before the view check, so it also stops when the fragment has
     * no view.
     */
    fun resetStartButton() {
        if (commandTimer != null) {
            commandTimer!!.cancel()
            commandTimer = null
        }
        if (view == null) return
        startButton!!.setEnabled(true)
        startButton!!.text = resources.getString(R.string.diagnostics_start)
    }

    fun hideCommandState() {
        val root = view ?: return
        root.findViewById<View?>(R.id.commandStateBlock).setVisibility(View.GONE)
    }

    fun onStatusClick(name: String?, reason: String) {
        // no action on status click
    }

    /**
     * On each run it counts one tick and sends a command-state request on every 5th tick. Ticks 5
     * to 300 give 60 requests. At tick 305 it cancels itself and reports a timeout on the UI
     * thread.
     */
    inner class CommandPollTask : TimerTask() {
        @JvmField val owner = this@DiagnosticsFragment
        override fun run() {
            pollCount++
            if (pollCount < 305) {
                if (pollCount % 5 == 0) {
                    val activity = activity as TabsScreen?
                    val call = ApiClient.getRetrofit(0)
                            .create<ApiService>(ApiService::class.java)
                            .getCarCommandState(app.squadron.App.vehicleId)
                    // The response goes to this fragment's onResponse/onFailure, and the call is
                    // kept so onDestroy can cancel it.
                    call.enqueue(this@DiagnosticsFragment)
                    calls.add(call)
                }
            } else {
                // cancel() only stops this task. The timeout handling below still runs once
                // through the activity.
                cancel()
                val activity = activity
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        // Rechecked on the UI thread, so the timeout handling runs only if
                        // pollCount is still at or above 305 when the runnable executes.
                        if (pollCount >= 305) {
                            DebugLog.logDebug("command timeout: ", this.javaClass)
                            activeCommandState = -1
                            resetStartButton()
                            loadReports(0, false)
                            AppUtils.showAlert(
                                    activity,
                                    getString(R.string.diagnostics_start_failed),
                                    getString(R.string.diagnostics_timeout_error)
                            )
                            hideCommandState()
                            currentCommandId = null
                            currentCommandCode = -1
                        }
                    }
                } as Runnable)
            }
        }
    }

    companion object {
        private const val ZERO = 0
        private const val ONE = 1
        const val DEFAULT_INDEX = 0
    }
}
