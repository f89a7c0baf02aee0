/*
 * Shows one vehicle's live state (gauges, gear, belts, doors, lock, parking brake, engine and
 * heater) and sends remote commands for it through Retrofit, with this fragment as the callback
 * for every call. Data arrives three ways: onResponse passes vehicle-list replies to
 * manageVehicleJson and command replies to manageCommandJson or manageCommandJsonArray, EventBus
 * delivers CarDataEvent pushes to onEvent, and BusEvent codes start commands. These paths share
 * the pending*State overrides, the time and message-id guards, controlsActive and the widget
 * fields. onCreateView picks the layout and onViewCreated builds bubbles and buttons before the
 * first requests go out. onResume and onPause register and unregister the bus and the refresh
 * timer.
 */
package app.squadron.handlers

import android.app.AlertDialog
import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import app.crypto.StringUtils
import app.database.AssetReader
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.squadron.App
import app.squadron.analytics.AnalyticsLogger
import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import app.squadron.api.BusEvent
import app.squadron.api.CarDataEvent
import app.squadron.api.CommandEvent
import app.squadron.dialogs.CarTypes
import app.squadron.isuzu.R
import app.squadron.ui.HeatButtonFord
import app.squadron.ui.HeatButtonTop
import app.squadron.ui.InteriorTemperatureHorizontalBubble
import app.squadron.ui.LockButtonMazda
import app.squadron.ui.StartButton
import app.squadron.ui.StatsBubble
import app.squadron.ui.TabsScreen
import app.squadron.ui.VoltageHorizontalBubble
import app.squadron.util.AppUtils
import app.squadron.util.DebugLog
import app.sync.CommandQueue
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.UnknownHostException
import java.util.Locale

/**
 * Every call this class enqueues names the fragment itself as its Callback<String>, so all replies
 * and failures come back to onResponse and onFailure here. The custom button views get this
 * fragment as their host through the other interfaces it implements.
 */
open class CarDetailsFragment : Fragment(),
    Callback<String>,
    HeatButtonTop.HeaterCallbacks,
    CommandQueue.Listener,
    StartButton.DialogHost,
    LockButtonMazda.LockHost {
    /**
     * Built in setupBubbles and always added to the bubble row. Its text, ring value and fuel rate
     * come from the arguments, from the push key fuel_level, or from last_fuel_level in the
     * vehicle list.
     */
    var fuelBubble: StatsBubble? = null
    /**
     * Always created by setupBubbles but added to the row only for types other than Ford Transit
     * and Mazda. Even when not shown, its active flag gates voltage updates and its currentColor
     * tints voltageBar.
     */
    var voltageBubble: StatsBubble? = null
    /**
     * Coolant-temperature ring. In the UAZ-region layout the same object becomes engineBubble and
     * is set inactive, and the data handlers check its active flag before they write a
     * temperature.
     */
    var engineTempBubble: StatsBubble? = null
    /**
     * Shown only while controlsActive is false, carrying the time of the last received data. It is
     * hidden as soon as a push is accepted or the vehicle reports is_online true.
     */
    var lastDataBlock: LinearLayout? = null
    var lastDataReloadButton: ImageView? = null
    var lastDataProgressBar: ProgressBar? = null
    /**
     * Assigned in onViewCreated. onDestroy and both data handlers call clearAll on it, so they
     * rely on the view having been created first, or the lateinit access throws.
     */
    lateinit var refreshController: CommandQueue
    /**
     * This field and the next two are looked up only for Ford Transit and Mazda; for other types
     * they stay null, and updateEngineStatusText and the parking updates skip them.
     */
    var engineStateBlock: LinearLayout? = null
    var engineStatusText: TextView? = null
    var parkingStatusIcon: ImageView? = null
    /**
     * Non-null only in the UAZ-region layout, where it points at engineTempBubble.
     * updateIndicatorMil checks it to decide between styling this ring and toggling the DTCBlock
     * card.
     */
    var engineBubble: StatsBubble? = null
    /**
     * Created only for Ford Transit in setupBubbles. Its commandState and commandIndex let the
     * push handler match a heater command to the reply that carries its request id.
     */
    var heatButtonTop: HeatButtonTop? = null
    var heatButtonFord: HeatButtonFord? = null
    /**
     * Horizontal voltage bar used on Ford Transit and Mazda. It takes its value from
     * battery_voltage and its colour from voltageBubble.currentColor when that colour is non-zero.
     */
    var voltageBar: VoltageHorizontalBubble? = null
    var cabinTempBubble: InteriorTemperatureHorizontalBubble? = null
    /**
     * Created for every car type except Ford Transit. Its pendingAction (-1 for none, 0 for stop,
     * 1 for start) and currentCommandNumber decide whether an incoming engine state may change its
     * mode.
     */
    var startButton: StartButton? = null
    var lockButton: LockButtonMazda? = null
    /**
     * Set by updateCommandState when a completed command matches the button's pending action. It
     * is read and reset to -1 by the next push that carries power_pack_status, and the same
     * pattern holds for the heater and lock fields below.
     */
    var pendingEngineState = -1 // ожидаем включения/выключения двигателя     0 - ожидаем выключения, 1 - ожидаем включения, -1 - не ожидаем
    var pendingHeaterState = -1 // ожидаем включения/выключения печки    0 - ожидаем выключения, 1 - ожидаем включения, -1 - не ожидаем
    var pendingLockState = -1 // ожидаем включения/выключения замка    0 - ожидаем выключения, 1 - ожидаем включения, -1 - не ожидаем
    /**
     * Millisecond time of the last command object parsed in manageCommandJson. A push whose
     * last_refresh is earlier than this is dropped, so data older than the last command cannot
     * overwrite the screen.
     */
    var lastMessageTime: Long = 0
    /**
     * When true the start button is enabled whatever the online state. It comes from the
     * activity's controlsActive and from the is_active_controls_enabled option.
     */
    var vehicleActive = false
    var leftHandDrive = true
    /**
     * Online flag. It starts from the activity's isOnline, follows is_online in the vehicle list,
     * and becomes true on any accepted push. It decides whether lastDataBlock is shown.
     */
    var controlsActive = false
    /**
     * Taken from the activity's isOnRoute and read only by the demo-mode setup at the end of
     * onViewCreated.
     */
    var parkBrakeOn = false
    var engineOn = false
    /**
     * Passed to setDiagnosticsEnabled on the activity. It is true for any power_pack_status above
     * 0, or whenever the engine is reported on.
     */
    var powerPackOn = false
    var hasEngineHeater = false
    /**
     * Divisor in updateFuelRate. It is set to 15 in demo mode, and otherwise comes from the
     * fuelRate argument or the fuel_rate option; while it is 0 no rate is shown.
     */
    var fuelRate = 0.0
    var fuelLitres = 0.0
    /**
     * Last accepted push message_id. A smaller id less than 30 below it is treated as stale and
     * dropped.
     */
    var lastMessageId = -1
    /**
     * Time of the last accepted push, read from its datetime. scheduleRefresh counts its 15-minute
     * window from this value, and 0 means no push yet, so no timer runs.
     */
    var lastDataTimestamp: Long = 0
    /**
     * Time from the vehicle list's timestamp field. A push whose datetime is earlier than this is
     * ignored.
     */
    var lastTimestampMillis: Long = 0
    var calibrationDialog: Dialog? = null
    /**
     * Marks that a calibration dialog is owed but the page was not visible.
     * setMenuVisibility(true) shows it later.
     */
    var calibrationPending = false
    /**
     * Every enqueued call is added here so onDestroy can cancel whatever is still in flight.
     * Entries are never removed, so finished calls are cancelled too, which has no effect on them.
     */
    val pendingCalls: MutableList<Call<String>> = ArrayList()
    /**
     * Bound to the looper of the constructing thread. The !! throws if the fragment is built on a
     * thread without a looper.
     */
    val uiHandler = Handler(Looper.myLooper()!!)
    /**
     * The one runnable that scheduleRefresh posts and onPause removes, so at most one delayed
     * refresh is queued through uiHandler.
     */
    val refreshRunnable: Runnable = ReloadRunnable(this)

    /**
     * Chooses unlockTrunk for true and lockTrunk for false on the current vehicle. It enqueues the
     * call with this fragment as the callback and records it for cancellation. The result arrives
     * in onResponse, and since the URL check there is by substring, a URL containing lock also
     * rolls back lockButton on failure.
     */
    fun switchBackState(state: Boolean) {
        DebugLog.logDebug("switchBackState: $state", javaClass)
        val client = ApiClient.getRetrofit(0).create(ApiService::class.java)
        val call: Call<String> = if (state) {
            client.unlockTrunk(App.vehicleId)
        } else {
            client.lockTrunk(App.vehicleId)
        }
        call.enqueue(this)
        pendingCalls.add(call)
    }

    /**
     * True enqueues startEngine and false stopEngine. A failure or non-200 reply on a URL
     * containing engine resets startButton to its engineMode in onFailure or onResponse.
     */
    fun switchEngineState(state: Boolean) {
        DebugLog.logDebug("switchEngineState: $state", javaClass)
        val client = ApiClient.getRetrofit(0).create(ApiService::class.java)
        val call: Call<String> = if (state) {
            client.startEngine(App.vehicleId)
        } else {
            client.stopEngine(App.vehicleId)
        }
        call.enqueue(this)
        pendingCalls.add(call)
    }

    /**
     * True enqueues unlockCar and false lockCar. lockButton is rolled back to its locked mode if
     * the request fails or the reply is not 200.
     */
    fun switchMainLock(state: Boolean) {
        DebugLog.logDebug("switchMainLock: $state", javaClass)
        val client = ApiClient.getRetrofit(0).create(ApiService::class.java)
        val call: Call<String> = if (state) {
            client.unlockCar(App.vehicleId)
        } else {
            client.lockCar(App.vehicleId)
        }
        call.enqueue(this)
        pendingCalls.add(call)
    }

    /**
     * True starts and false stops the car search, in the same enqueue-and-record pattern as the
     * other switch methods.
     */
    fun switchSearch(state: Boolean) {
        DebugLog.logDebug("switchSearch: $state", javaClass)
        val client = ApiClient.getRetrofit(0).create(ApiService::class.java)
        val call: Call<String> = if (state) {
            client.startCarSearch(App.vehicleId)
        } else {
            client.stopCarSearch(App.vehicleId)
        }
        call.enqueue(this)
        pendingCalls.add(call)
    }

    /**
     * Shows the malfunction indicator. With engineBubble present it restyles that ring: on true, a
     * full ring with red upper-case not-ok text; on false, the progress ring hidden and accent ok
     * text. Without engineBubble it shows or hides the DTCBlock card. It returns early when the
     * fragment has no context.
     */
    fun updateIndicatorMil(state: Boolean) {
        val context = context ?: return
        val bubble = engineBubble
        if (bubble != null) {
            bubble.setMaxProgressBarValue(100.0)
            bubble.setBubbleIcon(R.drawable.ic_engine)
            // One dp converted to pixels is used both as the stroke and as the inset of the rings,
            // so the thin ring sits fully inside the bubble.
            val strokeWidth = AppUtils.dpToPx(context, 1f).toFloat()
            val secondaryTextColor: Int
            if (state) {
                // Value 100 against a maximum of 100 draws the red ring as a closed circle.
                bubble.setCurrentProgressBarValue(100.0)
                bubble.backCircle.insetEnd = strokeWidth
                bubble.backCircle.insetStart = strokeWidth
                bubble.backCircle.paint.strokeWidth = strokeWidth
                bubble.progressBar.insetEnd = strokeWidth
                bubble.progressBar.insetStart = strokeWidth
                bubble.backCircle.invalidate()
                bubble.progressBar.paint.strokeWidth = strokeWidth
                bubble.progressBar.setVisibility(View.VISIBLE)
                bubble.setBubbleSecondaryText(getString(R.string.car_status_not_ok).uppercase(Locale.getDefault()))
                secondaryTextColor = resources.getColor(R.color.SOLLERS_red, context.theme)
            } else {
                // Only the end inset is kept here, and the progress ring is gone, leaving just the
                // background circle.
                bubble.backCircle.insetEnd = strokeWidth
                bubble.backCircle.insetStart = 0f
                bubble.backCircle.paint.strokeWidth = strokeWidth
                bubble.backCircle.invalidate()
                bubble.progressBar.setVisibility(View.GONE)
                bubble.setBubbleSecondaryText(getString(R.string.car_status_ok).uppercase(Locale.getDefault()))
                secondaryTextColor = AppUtils.getThemeValue(context, androidx.biometric.R.attr.colorAccent)
            }

            bubble.setBubbleSecondaryTextColor(secondaryTextColor)
        } else {
            // Without a view or without a DTCBlock in this layout nothing is changed.
            val f = view ?: return
            val DTCBlock = f.findViewById<CardView>(R.id.DTCBlock) ?: return
            val newVis = if (state) View.VISIBLE else View.GONE
            DTCBlock.setVisibility(newVis)
        }
    }

    /**
     * Turns a completed command into a one-shot override for the next push. Only resultCode 2 is
     * handled. State ordinals 0 and 1 pair with startButton, 2 and 3 with heatButtonTop, and 4 and
     * 5 with lockButton, and each sets its pending field only when the button's own pending value
     * agrees. Example: ordinal 0 while startButton.pendingAction is 1 sets pendingEngineState to
     * 1.
     */
    fun updateCommandState(event: CommandEvent) {
        // A command event without a state changes nothing.
        val state = event.state ?: return

        if (event.resultCode == 2) {
            when (state.ordinal) {
                0 -> if (startButton != null && startButton!!.pendingAction == 1) {
                    pendingEngineState = 1
                }

                1 -> if (startButton != null && startButton!!.pendingAction == 0) {
                    pendingEngineState = 0
                }

                2 -> if (heatButtonTop != null && heatButtonTop!!.commandState == 1) {
                    pendingHeaterState = 1
                }

                3 -> if (heatButtonTop != null && heatButtonTop!!.commandState == 0) {
                    pendingHeaterState = 0
                }

                // For the lock pair, ordinal 4 needs operation 0 and writes 0, and ordinal 5 needs
                // operation 1 and writes 1.
                4 -> if (lockButton != null && lockButton!!.operation == 0) {
                    pendingLockState = 0
                }

                5 -> if (lockButton != null && lockButton!!.operation == 1) {
                    pendingLockState = 1
                }

                else -> {}
            }
        }
    }

    /**
     * Enables the start button and picks its four labels. Enabled means vehicleActive, or demo
     * mode together with controlsActive; every other case uses the disabled label variants. It
     * also refreshes the engine status text first, and does nothing to the button while
     * startButton is null.
     */
    fun updateStartButton() {
        var state = App.demoMode && controlsActive
        if (vehicleActive) {
            state = true
        }
        updateEngineStatusText()
        startButton?.run {
            setButtonEnabled(state)
            var mainButtonStart = getString(if (state) R.string.car_main_button_start else R.string.car_main_button_start_disabled)
            var mainButtonStop = getString(if (state) R.string.car_main_button_stop else R.string.car_main_button_stop_disabled)
            var mainButtonStartProgress = getString(if (state) R.string.car_main_button_start_progress else R.string.car_main_button_start_progress_disabled)
            var mainButtonStopProgress = getString(if (state) R.string.car_main_button_stop_progress else R.string.car_main_button_stop_progress_disabled)
            // In the UAZ region the labels are upper-cased, but only when the button is enabled.
            if (AssetReader.isUazRegion(App.getAppContext()) && state) {
                mainButtonStart = mainButtonStart.uppercase(Locale.getDefault())
                mainButtonStop = mainButtonStop.uppercase(Locale.getDefault())
                mainButtonStartProgress = mainButtonStartProgress.uppercase(Locale.getDefault())
                mainButtonStopProgress = mainButtonStopProgress.uppercase(Locale.getDefault())
            }
            // The slots are start, stop, start in progress and stop in progress, in that order;
            // updateButtonText must follow so the button redraws from them.
            labels[0] = mainButtonStart
            labels[1] = mainButtonStop
            labels[2] = mainButtonStartProgress
            labels[3] = mainButtonStopProgress
            updateButtonText()
        }
    }

    /**
     * Applies only to Ford Transit or the one listed vehicle id. It reads the stored calibration
     * flag for this vehicle and asks for the dialog only when the key exists and holds false; a
     * missing key means nothing is requested.
     */
    fun checkCalibration() {
        if (App.carType === CarTypes.CarType.FORD_TRANSIT
            || App.vehicleId == "cc845ad5-5b25-4fdc-80ae-13e2f53e6d07"
        ) {
            val settingsManager = SettingsManager(SharedPrefsStorage(App.getAppContext()))
            val key = "CAR_KALIBRATION_STATUS_" + App.vehicleId
            // The key is per vehicle, so calibration state for one car never affects another.
            val setting = settingsManager.hasKey(key)
            if (setting) {
                val kalibrated = settingsManager.getFlag(key, false)
                if (!kalibrated) {
                    // The dialog opens at once only when none is pending and this page is visible.
                    // Otherwise calibrationPending is set and setMenuVisibility shows it later.
                    if (!calibrationPending && isMenuVisible) {
                        showCalibrationDialog()
                    } else {
                        calibrationPending = true
                    }
                }
            }
        }
    }

    /**
     * Fetches the state of this one vehicle through postCarsStates, whose body is a JSON array
     * holding just App.vehicleId. Demo mode sends nothing. The reply goes to onResponse and, when
     * its URL lacks /commands/, into manageVehicleJson.
     */
    fun requestVehicleCommands() {
        if (App.demoMode) {
            return
        }
        val activity = activity as TabsScreen?
        val client = ApiClient.getRetrofit(0).create(ApiService::class.java)
        // For a single id the body reads as a one-element array, for example ["abc"].
        val array = JSONArray()
        array.put(App.vehicleId)
        val call = client.postCarsStates(array.toString())
        call.enqueue(this)
        pendingCalls.add(call)
    }

    /**
     * Asks for the command state of this vehicle, skipped in demo mode. The reply is routed by
     * onResponse according to its URL.
     */
    fun requestLastData() {
        if (App.demoMode) {
            return
        }
        val activity = activity as TabsScreen?
        val client = ApiClient.getRetrofit(0).create(ApiService::class.java)
        val call = client.getCarCommandState(App.vehicleId)
        call.enqueue(this)
        pendingCalls.add(call)
    }

    /**
     * Dispatches integer codes posted on the EventBus. 720 and 721 set the engine and diagnostics
     * flags. Codes 667 to 678 start the matching command or data request, 700 to 704 fill the
     * command-state text, and 670 and 705 hide that block. Any other code is ignored.
     */
    @Subscribe
    open fun onEvent(event: BusEvent) {
        DebugLog.logDebug("" + event.code, javaClass)
        // 720 - двигатель запущен, 721 - двигатель остановлен
        if (event.code == 720 || event.code == 721) {
            engineOn = event.code == 720
            powerPackOn = engineOn
            val activity = activity as TabsScreen?
            activity?.setDiagnosticsEnabled(powerPackOn)
            return
        }
        when (event.code) {
            667 -> switchEngineState(true)
            668 -> switchEngineState(false)
            669 -> requestLastData()
            671 -> switchMainLock(true)
            672 -> switchMainLock(false)
            673 -> switchSearch(true)
            674 -> switchSearch(false)
            675 -> switchBackState(true)
            676 -> switchBackState(false)
            // Both codes send the same blinkLights request; there is no separate off call.
            677, 678 -> {
                DebugLog.logDebug("enableBlink", javaClass)
                val call = ApiClient.getRetrofit(0).create(ApiService::class.java).blinkLights(App.vehicleId)
                call.enqueue(this)
                pendingCalls.add(call)
            }

            // Each code maps to a fixed status phrase that is placed into the
            // tab_control_command_state template. Nothing is shown when the view is gone.
            700, 701, 702, 703, 704 -> {
                val f = view ?: return
                val commandStateText = when (event.code) {
                    700 -> "\u041a\u043e\u043c\u0430\u043d\u0434\u0430 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0430 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c"
                    701 -> "\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430 \u043a\u043e\u043c\u0430\u043d\u0434\u044b"
                    702 -> "\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430 \u0441\u043c\u0441"
                    703 -> "\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430 \u043a\u043e\u043c\u0430\u043d\u0434\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0430"
                    704 -> "\u041a\u043e\u043c\u0430\u043d\u0434\u0430 \u0432\u044b\u043f\u043e\u043b\u043d\u044f\u0435\u0442\u0441\u044f"
                    else -> ""
                }
                // The else case of the inner when yields an empty string, which leaves the text as
                // it was.
                if (commandStateText.isNotEmpty()) {
                    f.findViewById<TextView>(R.id.commandState).text =
                        getString(R.string.tab_control_command_state, commandStateText)
                }
            }

            670, 705 -> hideCommandState()
        }
    }

    /**
     * Prints the error, then rolls back whichever buttons the URL matches. The checks are separate
     * ifs, so an engine-heater URL also matches engine and resets startButton as well. A toast
     * then tells network errors (UnknownHostException) apart from server errors. Nothing is done
     * once the view is destroyed.
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
        t.printStackTrace()
        if (view == null) {
            return
        }
        if (call.request().url().toString().contains("engine")) {
            // setMode(engineMode) restores the mode the start button held before the command, so
            // its progress state is dropped.
            startButton?.run { setMode(engineMode) }
        }
        if (call.request().url().toString().contains("lock")) {
            lockButton?.run { setMode(locked) }
        }
        if (call.request().url().toString().contains("engine-heater")) {
            heatButtonTop?.reset()
            heatButtonFord?.run { setMode(active) }
        }
        // Shown for every failure, including calls that are not commands, such as data requests.
        AppUtils.showToast(
            context,
            getString(if (t is UnknownHostException) R.string.network_request_error else R.string.server_side_error)
        )
    }

    /**
     * Logs the reply, then branches on whether the request URL contains /commands/. Command
     * replies with 200 are parsed as an array or an object; other codes roll back the affected
     * buttons. Every other URL with 200 goes to manageVehicleJson. Replies that arrive after the
     * view is destroyed are dropped after logging.
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {
        DebugLog.logDebug(response.code().toString(), javaClass)
        DebugLog.logDebug(response.message(), javaClass)
        DebugLog.logDebug(response.raw().toString(), javaClass)
        DebugLog.logDebug(response.body(), javaClass)
        if (view == null) {
            return
        }
        if (response.raw().request().url().toString().contains("/commands/")) {
            DebugLog.logDebug(
                "TEST: " + response.raw().toString(),
                javaClass
            )
            if (response.code() == 200) {
                var json: JSONObject
                try {
                    // The test looks at the raw response description, not the body. When it
                    // contains state the body is parsed as an array, otherwise as a single object
                    // if the body is not null.
                    if (response.raw().toString().contains("state")) { // массив
                        manageCommandJsonArray(JSONArray(response.body()).toString())
                    } else {
                        if (response.body() != null) {
                            json = JSONObject(response.body())
                            manageCommandJson(json.toString())
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // As in onFailure, these substring checks are independent, so one URL can reset
                // more than one control.
                if (response.raw().request().url().toString().contains("engine")) {
                    startButton?.run { setMode(engineMode) }
                }
                if (response.raw().request().url().toString().contains("lock")) {
                    lockButton?.run { setMode(locked) }
                }
                if (response.raw().request().url().toString().contains("engine-heater")) {
                    // A 403 on a heater command shows the no-rights message, and any other code
                    // shows the generic heater error.
                    AppUtils.showToast(
                        context,
                        getString(if (response.code() == 403) R.string.have_no_rights else R.string.car_heater_run_error)
                    )
                    heatButtonTop?.reset()
                    heatButtonFord?.run { setMode(active) }
                }
            }
        } else {
            // Non-command replies other than 200 are ignored without any message.
            if (response.code() == 200) {
                manageVehicleJson(response.body())
            }
        }
    }

    /**
     * Builds the control screen once the layout exists. It copies flags from the hosting
     * TabsScreen, shows the blocks and car picture for the current type, creates the bubbles and
     * the main button, and then sends the first data requests. Demo mode finally fakes parking and
     * gear state. The start button must exist before updateStartButton runs, which is why the
     * requests come last.
     */
    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        DebugLog.logDebug("onViewCreated " + App.vehicleId, javaClass)

        // устанавливаем флаг активного состояния пульта и настраиваем кнопки
        val activity = activity as TabsScreen?
        if (activity != null) {
            // These three copies are cross-wired: vehicleActive takes the activity's
            // controlsActive, controlsActive takes isOnline, and parkBrakeOn takes isOnRoute.
            vehicleActive = activity.controlsActive
            controlsActive = activity.isOnline
            parkBrakeOn = activity.isOnRoute
        }
        val DTCBlock = rootView.findViewById<CardView>(R.id.DTCBlock)
        if (DTCBlock != null) {
            // A click on the diagnostics card is handled by SubscriptionClickListener with this
            // fragment.
            DTCBlock.setOnClickListener(SubscriptionClickListener(this))
        }
        val transmissionBlock =
            rootView.findViewById<LinearLayout>(R.id.transmissionBlock)
        // In demo mode the transmission block shows for every type except Ford Transit. Outside
        // demo mode only a gearbox_type of automatic reveals it in manageVehicleJson.
        if (App.demoMode && !App.carType
                .isFordTransit() && transmissionBlock != null
        ) {
            transmissionBlock.visibility = View.VISIBLE
        }
        // The engine block views are looked up only here; the !! assumes both Ford and Mazda
        // layouts contain engineStateBlock.
        if (App.carType.isFordTransit() || App.carType.isMazda()) {
            engineStateBlock = rootView
                .findViewById(R.id.engineStateBlock)
            engineStatusText = rootView
                .findViewById(R.id.engineStateBlockEngineStatus)
            parkingStatusIcon = rootView
                .findViewById(R.id.engineStateBlockParkingStatus)
            engineStateBlock!!.visibility = View.VISIBLE
            // Ford Transit shows parking through the engine block icon, so the large parking icon
            // is hidden.
            if (App.carType.isFordTransit()) {
                rootView.findViewById<ImageView>(R.id.parkIconBig)
                    .visibility = View.GONE
            }
        }
        // The chain picks a top-view picture by type. Isuzu, Ford, non-region UAZ and PSA use
        // elfCar2, Mazda uses carImage, and UAZ-region layouts use uazImage. Only the first
        // matching branch runs.
        if (App.carType === CarTypes.CarType.ISUZU) {
            val carPicture = rootView.findViewById<ImageView>(R.id.elfCar2)
            val image = ResourcesCompat.getDrawable(resources, R.drawable.elf, null)
            carPicture.setImageDrawable(image)
        } else if (App.carType.isFordTransit()) {
            val carPicture = rootView.findViewById<ImageView>(R.id.elfCar2)
            val image = ResourcesCompat.getDrawable(resources, R.drawable.transit, null)
            carPicture.setImageDrawable(image)
        } else if (App.carType.isUaz() && !AssetReader.isUazRegion(App.getAppContext())) {
            val carPicture = rootView.findViewById<ImageView>(R.id.elfCar2)
            val image = ResourcesCompat.getDrawable(resources, R.drawable.ic_uaz_top, null)
            carPicture.setImageDrawable(image)
        } else if (App.carType.isPsa()) {
            val carPicture = rootView.findViewById<ImageView>(R.id.elfCar2)
            // App.carModel holds the model key here. "combo" in any case selects Opel, and anything
            // else Peugeot.
            val model = if (App.carModel?.lowercase(Locale.getDefault()) == "combo") {
                CarTypes.PsaModel.OPEL_COMBO
            } else {
                CarTypes.PsaModel.PEUGEOT_PARTNER
            }
            val res = if (model === CarTypes.PsaModel.OPEL_COMBO) {
                R.drawable.opel_combo_top
            } else {
                R.drawable.peugeot_partner_top
            }
            val image = ResourcesCompat.getDrawable(resources, res, null)
            carPicture.setImageDrawable(image)
        } else if (App.carType.isMazda()) {
            val carPicture = rootView.findViewById<ImageView>(R.id.carImage)
            // The model key is lower-cased before matching, so CX5 and cx5 both pick the CX5
            // image. Any other value, or null, falls back to the M6 picture.
            val model: CarTypes.MazdaModel = when (App.carModel?.lowercase(Locale.getDefault())) {
                "cx5" -> {
                    CarTypes.MazdaModel.CX5
                }
                "cx9" -> {
                    CarTypes.MazdaModel.CX9
                }
                else -> {
                    CarTypes.MazdaModel.M6
                }
            }
            val res =
                when (model) {
                    CarTypes.MazdaModel.CX5 -> {
                        R.drawable.mazda_cx5_top
                    }

                    CarTypes.MazdaModel.CX9 -> {
                        R.drawable.mazda_cx9_top
                    }

                    else -> {
                        R.drawable.mazda_m6_top
                    }
                }
            val image = ResourcesCompat.getDrawable(resources, res, null)
            carPicture.setImageDrawable(image)
        } else if (AssetReader.isUazRegion(App.getAppContext())) {
            val carPicture = rootView.findViewById<ImageView>(R.id.uazImage)
            // The drawable is chosen by the body's ordinal: 1 to 4 pick the pickup, profi, hunter
            // and sgr side views. Ordinal 0 or any higher value uses the grey default.
            val body = CarTypes.getUazBody(App.carModel)
            val res =
                when (body.ordinal) {
                    1 -> {
                        R.drawable.uaz_pickup_left
                    }

                    2 -> {
                        R.drawable.uaz_profi_left
                    }

                    3 -> {
                        R.drawable.uaz_hunter_left
                    }

                    4 -> {
                        R.drawable.uaz_sgr_left
                    }

                    else -> {
                        R.drawable.uaz_right_grey
                    }
                }
            val image = ResourcesCompat.getDrawable(resources, res, null)
            carPicture.setImageDrawable(image)
        }
        DebugLog.logDebug("onViewCreated " + App.vehicleId, javaClass)
        lastDataBlock = rootView.findViewById(R.id.lastDataBlock)
        lastDataReloadButton = rootView.findViewById(R.id.lastDataReload)
        lastDataProgressBar = rootView.findViewById(R.id.lastDataProgressBar)
        // The last-data block starts hidden and is revealed only when the arguments are present
        // and the car is not online.
        lastDataBlock!!.visibility = View.GONE
        // Created before any request is sent, because the reply and push handlers call clearAll on
        // it.
        refreshController = CommandQueue(this)
        lastDataReloadButton!!.setOnClickListener(VehicleLookupClickListener(this))
        if (App.demoMode) {
            // A fixed rate for demo mode, so updateFuelRate has a non-zero divisor.
            fuelRate = 15.0
        }
        // размещаем стрелочные индикаторы
        val args = arguments
        if (args != null) {
            // Arguments seed the gauges with the values the car list already had, so the screen is
            // filled before the first reply.
            setupBubbles(rootView, args)
            val date = args.getString("carLastDataDate")
            if (!controlsActive) {
                lastDataBlock!!.visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.lastDataDate).text =
                    if (!StringUtils.isNullOrEmpty(date)) {
                        getString(
                            R.string.tab_control_last_data,
                            AppUtils.formatIsoToDayTime(date)
                        )
                    } else {
                        getString(R.string.car_list_update_unavailable)
                    }
            }
        } else {
            setupBubbles(rootView, null)
        }

        // размещаем главную кнопку (кроме Форд Транзит)
        val container = rootView.findViewById<FrameLayout>(R.id.buttonsLayout)
        val vertCont = rootView.findViewById<LinearLayout>(R.id.buttonsCont)
        // Ford Transit gets a heater button in the main slot. Mazda places the start button first
        // in the vertical container and the lock button after it. Every other type puts only the
        // start button in the frame container.
        if (!App.carType.isFordTransit()) {
            val sb = StartButton(rootView.context, this, App.carType.isMazda())
            startButton = sb
            if (!App.carType.isMazda()) {
                container.addView(sb)
            } else {
                val lb = LockButtonMazda(rootView.context, this)
                lockButton = lb
                vertCont.addView(sb, 0)
                vertCont.addView(lb)
            }
        } else {
            val fb = HeatButtonFord(rootView.context, this)
            heatButtonFord = fb
            container.addView(fb)
        }
        // Runs after the start button is created, so the label and enabled state are applied to
        // it.
        updateStartButton()
        requestVehicleCommands()
        requestLastData()
        // Demo mode has no server data, so parking and gear are drawn from parkBrakeOn. When it is
        // true (and the car is not Ford Transit), the start button is also put into its running
        // mode.
        if (App.demoMode) {
            val active = parkBrakeOn
            if (active &&
                App.carType !== CarTypes.CarType.FORD_TRANSIT
            ) {
                startButton?.setMode(true)
            }
            val parkBig = rootView
                .findViewById<ImageView>(R.id.parkIconBig)
            if (parkBig != null) {
                parkBig.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        if (!active) R.drawable.ic_parking_on else R.drawable.ic_parking_off,
                        null
                    )
                )
            }
            if (parkingStatusIcon != null) {
                parkingStatusIcon!!
                    .setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            if (active) R.drawable.ic_parking_off_ford else R.drawable.ic_parking_on,
                            null
                        )
                    )
            }
            // When parkBrakeOn is true the drive label is lit. Otherwise both the automatic and
            // the manual park labels are lit, with p reused for the second lookup.
            var p: TextView?
            if (active) {
                p = rootView
                    .findViewById(R.id.driveIcon)
            } else {
                p = rootView.findViewById(R.id.parkIcon)
                if (p != null) {
                    p.setTextColor(AppUtils.getThemeValue(rootView.context, R.attr.active_gear_color))
                }
                p = rootView
                    .findViewById(R.id.parkIconManual)
            }
            if (p != null) {
                p.setTextColor(AppUtils.getThemeValue(rootView.context, R.attr.active_gear_color))
            }
        }
    }

    /**
     * Creates the gauge row. It seeds fuel, engine temperature, cabin temperature and voltage from
     * the arguments; without arguments every value stays 0 and the bubbles show the no-data text.
     * The layout depends on the type: the UAZ region uses an engine status ring, Mazda uses
     * horizontal cabin and voltage bars, and other types use a coolant ring plus the Ford heater
     * button and voltage bar. The data handlers later write into the fields set here.
     */
    fun setupBubbles(rootView: View, args: Bundle?) {
        var tempCurrent = 0.0
        var cabinTemp = 0.0
        var voltage = 0.0
        var fuel = 0.0
        var fuelMax = 0
        val context = rootView.context
        if (App.carType.isUaz()) {
            // defaultSize is set on StatsBubble itself rather than on one instance, and the
            // voltage range below is derived from it. With 12 the voltage ring spans 9 to 15.
            StatsBubble.defaultSize = 12
        }
        if (args != null) {
            tempCurrent = args.getDouble("carTemperature", 0.0)
            cabinTemp = args.getDouble("cabinTemperature", 0.0)
            voltage = args.getDouble("carVoltage", 0.0)
            fuel = args.getDouble("carLitres", 0.0)
            fuelMax = args.getInt("carLitresMax", 0)
            // Replaces any demo rate set earlier in onViewCreated whenever arguments exist, with 0
            // when the key is absent.
            fuelRate = args.getDouble("fuelRate", 0.0)
        }
        val bubblesLayout = rootView
            .findViewById<LinearLayout>(R.id.bubblesLayout)
        val front = AppUtils.getThemeDimension(context, R.attr.bubbleFrontThickness)
        val back = AppUtils.getThemeDimension(context, R.attr.bubbleBackThickness)
        voltageBubble = StatsBubble(context)
        fuelBubble = StatsBubble(context)
        // One LayoutParams object is shared by all bubbles: width wraps, height is -1 (match
        // parent), and weight 1 splits the row evenly among them.
        val lParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, -1, 1f)
        fuelBubble!!.layoutParams = lParams
        fuelBubble!!.setColors(
            AppUtils.getThemeValue(context, R.attr.bubbleFuelColor),
            AppUtils.getThemeValue(context, R.attr.disabled_color)
        )
        fuelBubble!!.setBubbleIcon(R.drawable.ic_fuel_2)
        fuelBubble!!.setBubbleSecondaryText(resources.getString(R.string.car_no_data))
        fuelBubble!!.setRingThickness(back, front)
        bubblesLayout.addView(fuelBubble)
        // A fuel value of 0 counts as no reading, so the no-data text stays. The maximum below is
        // applied independently of it.
        if (fuel != 0.0) {
            fuelBubble!!.setCurrentProgressBarValue(fuel)
            this.fuelLitres = fuel
            fuelBubble!!.setBubbleText(AppUtils.formatNumber(fuel) + " " + resources.getString(R.string.unit_litres))
            updateFuelRate()
        }
        if (fuelMax != 0) {
            fuelBubble!!.setMaxProgressBarValue(fuelMax.toDouble())
        }
        // In the UAZ region this ring shows engine health instead of temperature. It is inactive,
        // carries the ok text, and opens a screen through the activity when tapped.
        if (AssetReader.isUazRegion(context)) {
            engineTempBubble = StatsBubble(context)
            engineTempBubble!!.inverted = true
            engineTempBubble!!.layoutParams = lParams
            engineTempBubble!!.setActive(false)
            engineTempBubble!!.setColors(
                AppUtils.getThemeValue(context, R.attr.bubbleTemperatureColor),
                AppUtils.getThemeValue(context, R.attr.disabled_color)
            )
            engineTempBubble!!.setBubbleIcon(R.drawable.ic_engine)
            engineTempBubble!!.setBubbleSecondaryText(
                resources.getString(R.string.car_status_ok).uppercase(Locale.getDefault())
            )
            engineTempBubble!!.setBubbleProgressbarThickness(AppUtils.dpToPx(context, 1f).toFloat())
            engineTempBubble!!.setBubbleSecondaryTextColor(
                AppUtils.getThemeValue(context, androidx.biometric.R.attr.colorAccent)
            )
            engineTempBubble!!.backCircle.visibility = View.VISIBLE
            val activity = activity as TabsScreen?
            if (activity != null) {
                engineTempBubble!!.setOnClickListener(OpenScreenClickListener(activity))
            }
            // The alias is what makes updateIndicatorMil restyle this ring rather than toggle the
            // DTC card.
            engineBubble = engineTempBubble
            bubblesLayout.addView(engineTempBubble)
        } else if (App.carType.isMazda()) {
            // полоса градусов
            // полоса вольтажа
            cabinTempBubble = InteriorTemperatureHorizontalBubble(context)
            cabinTempBubble!!.setCurrentProgressBarValue(cabinTemp)
            cabinTempBubble!!.layoutParams = lParams
            bubblesLayout.addView(cabinTempBubble, 0)
            voltageBar = VoltageHorizontalBubble(context)
            voltageBar!!.layoutParams = lParams
            bubblesLayout.addView(voltageBar)
        } else {
            // Ford Transit puts the heater button first and a voltage bar after it. Demo mode
            // marks the heater as installed and active.
            if (App.carType.isFordTransit()) {
                heatButtonTop = HeatButtonTop(context, this)
                heatButtonTop!!.layoutParams = lParams
                bubblesLayout.addView(heatButtonTop, 0)
                if (App.demoMode) {
                    hasEngineHeater = true
                    heatButtonTop?.setActive(true)
                }
                voltageBar = VoltageHorizontalBubble(context)
                voltageBar!!.layoutParams = lParams
                bubblesLayout.addView(voltageBar)
            }
            // The coolant ring is built for every remaining type so its fields exist, but it is
            // added to the row only when the car is not Ford Transit.
            engineTempBubble = StatsBubble(context)
            engineTempBubble!!.inverted = true
            engineTempBubble!!.useThresholdColors = true
            engineTempBubble!!.layoutParams = lParams
            engineTempBubble!!.setRingThickness(back, front)
            engineTempBubble!!.setColors(
                AppUtils.getThemeValue(context, R.attr.bubbleTemperatureColor),
                AppUtils.getThemeValue(context, R.attr.disabled_color)
            )
            engineTempBubble!!.setBubbleIcon(R.drawable.ic_engine_temp)
            engineTempBubble!!.setBubbleSecondaryText(resources.getString(R.string.car_no_data))
            engineTempBubble!!.setMaxProgressBarValue(100.0)
            if (!App.carType.isFordTransit()) {
                bubblesLayout.addView(engineTempBubble)
            }
            // -40 and 0 are both treated as no reading, so the ring keeps its no-data text.
            // Example: 85.0 shows as formatted 85 °C with the ring at 85 of 100.
            if (tempCurrent != -40.0 && tempCurrent != 0.0) {
                engineTempBubble!!.setCurrentProgressBarValue(tempCurrent)
                engineTempBubble!!.setBubbleText(AppUtils.formatNumber(tempCurrent) + " °C")
            }
            // The heater button receives the raw temperature even when it is -40 or 0.
            if (heatButtonTop != null) {
                heatButtonTop!!.setCurrentProgressBarValue(tempCurrent)
            }
        }
        voltageBubble!!.layoutParams = lParams
        voltageBubble!!.setColors(
            AppUtils.getThemeValue(context, R.attr.bubbleVoltageColor),
            AppUtils.getThemeValue(context, R.attr.disabled_color)
        )
        voltageBubble!!.setBubbleIcon(R.drawable.ic_energy_2)
        voltageBubble!!.setBubbleSecondaryText(resources.getString(R.string.car_no_data))
        // The voltage ring range is centred on defaultSize plus or minus 3. manageVehicleJson can
        // later re-centre it on nominal_battery_voltage.
        voltageBubble!!.setMaxProgressBarValue((StatsBubble.defaultSize + 3).toDouble())
        voltageBubble!!.setMinProgressBarValue((StatsBubble.defaultSize - 3).toDouble())
        voltageBubble!!.useRangeColors = true
        voltageBubble!!.setRingThickness(back, front)
        // Ford and Mazda show voltage through voltageBar instead, but this bubble still holds the
        // value so its currentColor can be copied.
        if (!App.carType.isFordTransit() && !App.carType.isMazda()) {
            bubblesLayout.addView(voltageBubble)
        }
        if (voltage != 0.0) {
            DebugLog.logDebug(
                "currentVoltage $voltage",
                javaClass
            )
            voltageBubble!!.setBubbleText(
                AppUtils.formatDecimal(voltage, 1, 1) + " " + resources.getString(R.string.unit_voltage)
            )
            voltageBubble!!.setCurrentProgressBarValue(voltage)
        }
        // The bar takes its value even when the voltage is 0, and takes the bubble's colour only
        // when that colour is non-zero.
        if (voltageBar != null) {
            voltageBar!!.setCurrentProgressBarValue(voltage)
            val color = voltageBubble!!.currentColor
            if (color != 0) {
                voltageBar!!.setColor(color)
            }
        }
    }

    /**
     * Parses one command object. It copies command_type, command_id and tcu_command_id into a new
     * CommandEvent, each in its own try so one bad field does not drop the rest. It runs
     * updateCommandState and posts the event on the EventBus. Afterwards datetime, when parseable,
     * becomes lastMessageTime. Null or unparseable input returns without posting.
     */
    open fun manageCommandJson(json: String?) {
        DebugLog.logDebug(
            "manageCommandJSON " + json,
            javaClass
        )
        if (json == null) {
            DebugLog.logDebug("NULL JSON", javaClass)
            return
        }
        val obj: JSONObject = try {
            JSONObject(json)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        val activity = activity as TabsScreen?
        val event = CommandEvent(-1)
        if (!obj.isNull("command_type")) {
            try {
                event.setCommandType(obj.getString("command_type"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (!obj.isNull("command_id")) {
            try {
                event.commandId = obj.getString("command_id")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (!obj.isNull("tcu_command_id")) {
            try {
                event.tcuCommandId = obj.getInt("tcu_command_id")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The state is applied here before the event is posted, so the pending overrides are in
        // place before anything that reacts to the post.
        updateCommandState(event)
        EventBus.getDefault().post(event)
        // This time is what later stops older pushes in the CarDataEvent handler.
        if (!obj.isNull("datetime")) {
            try {
                val datetime = obj.getString("datetime")
                val date = AppUtils.createIsoFormat().parse(datetime)
                if (date != null) {
                    lastMessageTime = date.time
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Parses an array of command states and posts one CommandEvent per entry that has command_id.
     * Failed entries carry fail_reason when it is present. Each entry has its own try, so a
     * malformed entry is skipped and the rest still post.
     */
    open fun manageCommandJsonArray(json: String?) {
        DebugLog.logDebug(
            "manageCommandJSONArray " + json,
            javaClass
        )
        if (json == null) {
            DebugLog.logDebug("NULL JSON", javaClass)
            return
        }
        val arrayCommands: JSONArray = try {
            JSONArray(json)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        val activity = activity as TabsScreen?
        for (i in 0 until arrayCommands.length()) {
            try {
                val obj = arrayCommands.getJSONObject(i)
                // An entry without command_id is skipped silently. An entry with an id but no
                // command_state throws and is skipped by the catch.
                if (obj.has("command_id")) {
                    val state = obj.getString("command_state")
                    val event: CommandEvent
                    // Only the exact strings Failed and Completed are recognised; any other state,
                    // for example a still-running one, uses 0.
                    event = when (state) {
                        "Failed" -> {
                            val r = CommandEvent(1)
                            if (!obj.isNull("fail_reason")) {
                                r.failReason = obj.getString("fail_reason")
                            }
                            r
                        }

                        "Completed" -> {
                            CommandEvent(2)
                        }

                        else -> {
                            CommandEvent(0)
                        }
                    }
                    // The raw state string is also kept on the event next to the numeric code.
                    event.status = state
                    if (!obj.isNull("command_type")) {
                        event.setCommandType(obj.getString("command_type"))
                    }
                    if (!obj.isNull("tcu_command_id")) {
                        event.tcuCommandId = obj.getInt("tcu_command_id")
                    }
                    event.commandId = obj.getString("command_id")
                    updateCommandState(event)
                    EventBus.getDefault().post(event)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        DebugLog.logDebug(
            "JSON: " + arrayCommands.toString(),
            javaClass
        )
    }

    /**
     * Sends start or stop for the engine heater. Before enqueueing it puts both heater buttons
     * that exist into their progress display. onFailure and onResponse reset them when the call
     * fails or returns a code other than 200.
     */
    open fun switchHeaterState(state: Boolean) {
        DebugLog.logDebug(
            "switchHeaterState: $state",
            javaClass
        )
        val client = ApiClient.getRetrofit(0).create(ApiService::class.java)
        val call: Call<String> = if (state) {
            client.startEngineHeater(App.vehicleId)
        } else {
            client.stopEngineHeater(App.vehicleId)
        }
        if (heatButtonFord != null) {
            heatButtonFord!!.startProgressAnimation()
        }
        if (heatButtonTop != null) {
            heatButtonTop!!.setProgress(true)
        }
        call.enqueue(this)
        pendingCalls.add(call)
    }

    /**
     * Shows the calibration dialog now when the page is visible and none is pending; otherwise it
     * marks one as pending for setMenuVisibility.
     */
    open fun requestCalibrationDialog() {
        if (!calibrationPending && isMenuVisible) {
            showCalibrationDialog()
        } else {
            calibrationPending = true
        }
    }

    /**
     * Applies a pushed vehicle-state payload. Only type 1 events carrying DATA are used, and only
     * while the view exists. Guards run first: older than the last vehicle-list timestamp,
     * refreshed before the last command, or a stale message_id each drop the whole payload.
     * Accepted data marks the car online and then updates each indicator in its own try, so one
     * bad field leaves the others working.
     */
    @Subscribe
    open fun onEvent(event: CarDataEvent) {
        DebugLog.logDebug("onEvent: " + event.type, javaClass)
        if (event.type != 1) {
            return
        }
        val json = event.getValue("DATA")
        DebugLog.logDebug("manageJSON $json", javaClass)
        val f = view
        // A null DATA value and a destroyed view are both treated as nothing to show.
        if (json == null || f == null) {
            DebugLog.logDebug("NULL JSON", javaClass)
            return
        }
        val context = f.context
        val obj: JSONObject = try {
            JSONObject(json)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        try {
            // A datetime earlier than lastTimestampMillis ends the handler. An accepted datetime
            // becomes lastDataTimestamp and restarts the 15-minute refresh timer.
            if (!obj.isNull("datetime")) {
                val datetime = obj.getString("datetime")
                val ts = AppUtils.parseIsoToMillis(datetime)
                if (ts < lastTimestampMillis) {
                    return
                }
                lastDataTimestamp = ts
                scheduleRefresh()
            }
            // Applies only once a command has been seen. Example: after a command stamped
            // 12:00:05, a push with last_refresh 12:00:00 is ignored.
            if (lastMessageTime != 0L && !obj.isNull("last_refresh")) {
                val lastRefresh = obj.getString("last_refresh")
                val sdf = AppUtils.createIsoFormat()
                val d = sdf.parse(lastRefresh)
                if (d != null && d.time < lastMessageTime) {
                    return
                }
            }
            // Reaching this point means the data is fresh, so the activity is marked online and
            // the last-data block is hidden.
            val act = activity as TabsScreen?
            if (act != null) {
                act.isOnline = true
                lastDataBlock!!.visibility = View.GONE
            }
            controlsActive = true
            refreshController.clearAll()
            updateStartButton()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        try {
            if (obj.has("message_id")) {
                val messageId = obj.getInt("message_id")
                // Example with lastMessageId 100: id 95 is dropped, while id 60 (40 below) is
                // accepted and becomes the new lastMessageId. An id of 100 or more is always
                // accepted.
                if (messageId < lastMessageId && lastMessageId - messageId < 30) {
                    return
                }
                lastMessageId = messageId
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 0 means the payload carries no request id, which blocks the start and heater id matching
        // below.
        var requestMessageId = 0
        try {
            if (obj.has("request_messageid")) {
                requestMessageId = obj.getInt("request_messageid")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Every push for these vehicles rewrites the stored calibration flag. Any state other than
        // Configured also requests the dialog each time.
        if (App.carType === CarTypes.CarType.FORD_TRANSIT
            || App.vehicleId == "cc845ad5-5b25-4fdc-80ae-13e2f53e6d07"
        ) {
            try {
                val settingsManager =
                    SettingsManager(SharedPrefsStorage(App.getAppContext()))
                val key = "CAR_KALIBRATION_STATUS_" + App.vehicleId
                if (!obj.isNull("tcuConfigState") && obj.getString("tcuConfigState") == "Configured") {
                    settingsManager.setFlag(true, key)
                } else {
                    settingsManager.setFlag(false, key)
                    requestCalibrationDialog()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // power_pack_status 2 or 3 means the engine is on, and any value above 0 means power is
        // on. Example: status 1 gives engineOn false and powerPackOn true.
        if (!obj.isNull("power_pack_status")) {
            try {
                val powerPackStatus = obj.getInt("power_pack_status")
                engineOn = powerPackStatus == 2
                        || powerPackStatus == 3
                // A completed command overrides the reported status once. With pendingEngineState
                // 1, both flags become true whatever the status was, and the override is cleared
                // right after.
                if (pendingEngineState != -1) {
                    engineOn = pendingEngineState == 1
                    powerPackOn = engineOn
                } else {
                    powerPackOn = powerPackStatus > 0
                }
                pendingEngineState = -1
                val activity = activity as TabsScreen?
                if (activity != null) {
                    activity.handleFlag(engineOn)
                    activity.setDiagnosticsEnabled(powerPackOn)
                }
                DebugLog.logDebug(
                    "power_pack_status $powerPackStatus $engineOn",
                    javaClass
                )
                // While a start or stop is in progress the button changes mode only when
                // request_messageid equals its currentCommandNumber and the engine state matches
                // the wanted action. Unrelated pushes cannot end the progress display.
                if (startButton != null && startButton!!.pendingAction != -1) {
                    val neededRequestId = startButton!!.currentCommandNumber
                    if (requestMessageId != 0 && neededRequestId != -1) {
                        if (requestMessageId == neededRequestId) {
                            val neededState = startButton!!.pendingAction
                            if (neededState == 1 && engineOn || neededState == 0 && !engineOn) {
                                startButton!!.setMode(engineOn)
                                updateEngineStatusText()
                            }
                        }
                    } else {
                        DebugLog.logDebug(
                            "NO request_messageid",
                            javaClass
                        )
                    }
                } else {
                    // With no action pending, the button simply follows the reported state.
                    startButton?.setMode(engineOn)
                    updateEngineStatusText()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO power_pack_status",
                javaClass
            )
        }
        DebugLog.logDebug(
            "heatButton $heatButtonTop",
            javaClass
        )
        // Skipped unless engine_heater is present and at least one heater button exists.
        if (!obj.isNull("engine_heater") && (heatButtonTop != null || heatButtonFord != null)) {
            try {
                val engineHeater = obj.getInt("engine_heater")
                // The payload encodes the heater as an integer, with 1 meaning on. A pending
                // heater override replaces it once and is then cleared.
                var heaterState = engineHeater == 1
                if (pendingHeaterState != -1) {
                    heaterState = pendingHeaterState == 1
                }
                pendingHeaterState = -1
                DebugLog.logDebug(
                    "engine_heater $engineHeater $heaterState",
                    javaClass
                )
                if (heatButtonTop != null) {
                    val neededState = heatButtonTop!!.commandState
                    // The error is raised only for the push that answers the heater button's own
                    // command, matched by commandIndex. Example: commandState 1 with the heater
                    // still reported off shows the heater error and hides the command state.
                    if (neededState != -1
                        && requestMessageId != 0
                        && requestMessageId == heatButtonTop!!.commandIndex
                    ) {
                        if (neededState == 1 && !heaterState || neededState == 0 && heaterState) {
                            showErrorAndHide(
                                getString(R.string.car_heater_run_error),
                                getString(R.string.something_gone_wrong)
                            )
                        }
                    }
                    // setHeaterEnabled is called only on a change, so repeated pushes with the
                    // same state do not re-apply it.
                    if (heatButtonTop!!.isHeaterEnabled != heaterState) {
                        heatButtonTop!!.setHeaterEnabled(heaterState)
                    }
                }
                if (heatButtonFord != null) {
                    heatButtonFord!!.setMode(heaterState)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO engine_heater",
                javaClass
            )
        }
        // park_brake 1 shows the on icon in both places. Any other integer shows the off icons,
        // and Ford uses its own off variant.
        if (!obj.isNull("park_brake")) {
            try {
                val parkBig =
                    f.findViewById<ImageView>(R.id.parkIconBig)
                if (parkBig != null) {
                    parkBig.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources, if (obj.getInt("park_brake") == 1)
                                R.drawable.ic_parking_on
                            else
                                R.drawable.ic_parking_off, null
                        )
                    )
                }
                if (parkingStatusIcon != null) {
                    parkingStatusIcon!!
                        .setImageDrawable(
                            ResourcesCompat.getDrawable(
                                resources,
                                if (obj.getInt("park_brake") == 1) R.drawable.ic_parking_on else R.drawable.ic_parking_off_ford,
                                null
                            )
                        )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO park_brake",
                javaClass
            )
        }
        if (!obj.isNull("datetime")) {
            try {
                // The block is shown with the push time only while the car is offline; once
                // controlsActive is true, which happens above for every accepted push, it is
                // hidden.
                if (!controlsActive) {
                    lastDataBlock!!.visibility = View.VISIBLE
                    val lastDataDateText =
                        f.findViewById<TextView>(R.id.lastDataDate)
                    lastDataDateText.text = getString(
                        R.string.tab_control_last_data,
                        AppUtils.formatIsoToDayTime(obj.getString("datetime"))
                    )
                } else {
                    lastDataBlock!!.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
                lastDataBlock!!.visibility = View.GONE
            }
        } else {
            DebugLog.logDebug(
                "NO datetime",
                javaClass
            )
            lastDataBlock!!.visibility = View.GONE
        }
        // Coolant is written only while the ring is active, which excludes the inactive UAZ-region
        // health ring.
        if (!obj.isNull("engine_coolant_temperature")
            && engineTempBubble != null && engineTempBubble!!.active
        ) {
            try {
                val tempCurrent = obj.getDouble("engine_coolant_temperature")
                // -40 and 0 leave the ring unchanged, but the heater button still receives the raw
                // value.
                if (tempCurrent != -40.0 && tempCurrent != 0.0) {
                    engineTempBubble!!.setBubbleText(AppUtils.formatNumber(tempCurrent) + " °C")
                    engineTempBubble!!.setCurrentProgressBarValue(tempCurrent)
                }
                if (heatButtonTop != null) {
                    heatButtonTop!!.setCurrentProgressBarValue(tempCurrent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO temperature",
                javaClass
            )
        }
        // INDICATORS
        if (!obj.isNull("cabin_temperature") && cabinTempBubble != null) {
            try {
                // Mazda only, since cabinTempBubble exists only there; -40 and 0 are skipped.
                val tempCurrent = obj.getDouble("cabin_temperature")
                if (tempCurrent != -40.0 && tempCurrent != 0.0) {
                    cabinTempBubble!!.setCurrentProgressBarValue(tempCurrent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO cabin temperature",
                javaClass
            )
        }
        // Voltage is shown only while voltageBubble is active. Ford and Mazda read it from this
        // hidden bubble and copy its colour to the bar.
        if (!obj.isNull("battery_voltage") && voltageBubble!!.active) {
            try {
                val voltage = obj.getDouble("battery_voltage")
                if (voltage != 0.0) {
                    voltageBubble!!.setBubbleText(
                        AppUtils.formatDecimal(
                            voltage,
                            1,
                            1
                        ) + " " + resources.getString(R.string.unit_voltage)
                    )
                    voltageBubble!!.setCurrentProgressBarValue(voltage)
                }
                if (voltageBar != null) {
                    voltageBar!!.setCurrentProgressBarValue(voltage)
                    val color = voltageBubble!!.currentColor
                    if (color != 0) {
                        voltageBar!!.setColor(color)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO voltage",
                javaClass
            )
        }
        // This path reads fuel_level, while manageVehicleJson reads last_fuel_level. A reading of
        // 0 keeps the previous value.
        if (!obj.isNull("fuel_level") && fuelBubble!!.active) {
            try {
                val fuel = obj.getDouble("fuel_level")
                if (fuel != 0.0) {
                    fuelBubble!!.setBubbleText(
                        AppUtils.formatNumber(fuel) + " " + resources.getString(
                            R.string.unit_litres
                        )
                    )
                    fuelBubble!!.setCurrentProgressBarValue(fuel)
                    fuelLitres = fuel
                    updateFuelRate()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug("NO fuel_level", javaClass)
        }

        if (!obj.isNull("gear_lever_position")) {
            // 98 is the fallback when the value cannot be read as an integer, so a bad value
            // lights neutral.
            var gear = 98
            try {
                gear = obj.getInt("gear_lever_position")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // 0 skips the update and leaves the previous gear lit. Any value other than 96, 98 and
            // 99 lights drive.
            if (gear != 0) {
                // сначала гасим все передачи, затем подсвечиваем текущую
                val parkIcon = f.findViewById<TextView>(R.id.parkIcon)
                parkIcon?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.disabled_color))
                val reverseIcon = f.findViewById<TextView>(R.id.reverseIcon)
                reverseIcon?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.disabled_color))
                val neutralIcon = f.findViewById<TextView>(R.id.neutralIcon)
                neutralIcon?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.disabled_color))
                val driveIcon = f.findViewById<TextView>(R.id.driveIcon)
                driveIcon?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.disabled_color))
                when (gear) {
                    96 -> parkIcon?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.active_gear_color))
                    98 -> neutralIcon?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.active_gear_color))
                    99 -> reverseIcon?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.active_gear_color))
                    else -> driveIcon?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.active_gear_color))
                }
            }
        } else {
            DebugLog.logDebug(
                "NO gear_lever_position",
                javaClass
            )
        }
        if (!obj.isNull("safety_belts_status_driver_belt")) {
            try {
                // leftHandDrive, taken from the vehicle list, decides which seat icon is the
                // driver's. With false, the driver belt is drawn on rightBelt.
                val driverBelt =
                    f.findViewById<ImageView>(if (leftHandDrive) R.id.leftBelt else R.id.rightBelt)
                if (driverBelt != null) {
                    val colorId =
                        if (obj.getInt("safety_belts_status_driver_belt") == 1) {
                            DebugLog.logDebug(
                                "driver_belt: true",
                                javaClass
                            )
                            AppUtils.getThemeValue(f.context, androidx.biometric.R.attr.colorAccent)
                        } else {
                            DebugLog.logDebug(
                                "driver_belt: false",
                                javaClass
                            )
                            AppUtils.getThemeValue(f.context, R.attr.disabled_color)
                        }
                    driverBelt.setColorFilter(colorId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO safety_belts_status_driver_belt",
                javaClass
            )
        }
        // The passenger belt uses the icon opposite the driver's. 1 means fastened and gets the
        // accent colour; anything else gets the disabled colour.
        if (!obj.isNull("safety_belts_status_front_passenger_belt")) {
            try {
                val passengerBelt =
                    f.findViewById<ImageView>(if (leftHandDrive) R.id.rightBelt else R.id.leftBelt)
                if (passengerBelt != null) {
                    val colorId =
                        if (obj.getInt("safety_belts_status_front_passenger_belt") == 1) AppUtils.getThemeValue(
                            f.context,
                            androidx.biometric.R.attr.colorAccent
                        ) else AppUtils.getThemeValue(f.context, R.attr.disabled_color)
                    passengerBelt.setColorFilter(colorId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO safety_belts_status_front_passenger_belt",
                javaClass
            )
        }
        // This push path reads the door flags as integers (1 means open), while manageVehicleJson
        // reads the same keys with getBoolean. A value in the other encoding throws and only that
        // indicator is skipped.
        if (!obj.isNull("doors_ajar_status_hood")) {
            try {
                val hoodImage = f.findViewById<ImageView>(R.id.hoodIcon)
                val hoodBackground = f.findViewById<View>(R.id.hoodBackground)
                if (hoodImage != null && hoodBackground != null) {
                    val hoodOpened = obj.getInt("doors_ajar_status_hood") == 1
                    hoodImage.setColorFilter(if (hoodOpened) context.getColor(R.color.white) else context.getColor(R.color.black))
                    val imageId =
                        if (hoodOpened) R.drawable.ic_hood_opened else R.drawable.ic_hood_closed
                    hoodImage.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            imageId,
                            context.theme
                        )
                    )
                    val colorStateList =
                        if (hoodOpened) ColorStateList.valueOf(AppUtils.getThemeValue(context, R.attr.statFailed)) else ColorStateList.valueOf(
                            context.getColor(R.color.white)
                        )
                    hoodBackground.setBackgroundTintList(colorStateList)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO doors_ajar_status_hood",
                javaClass
            )
        }
        // Same scheme as the hood: an open tailgate gets a white icon on the statFailed tint, and
        // a closed one a black icon on white.
        if (!obj.isNull("doors_ajar_status_tailgate")) {
            try {
                val trunkImage = f.findViewById<ImageView>(R.id.trunkIcon)
                val trunkBackground = f.findViewById<View>(R.id.trunkBackground)
                if (trunkImage != null && trunkBackground != null) {
                    val trunkOpened = obj.getInt("doors_ajar_status_tailgate") == 1
                    trunkImage.setColorFilter(if (trunkOpened) context.getColor(R.color.white) else context.getColor(R.color.black))
                    val imageId =
                        if (trunkOpened) R.drawable.ic_tailgate_opened else R.drawable.ic_tailgate_closed
                    trunkImage.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            imageId,
                            context.theme
                        )
                    )
                    val colorStateList =
                        if (trunkOpened) ColorStateList.valueOf(AppUtils.getThemeValue(context, R.attr.statFailed)) else ColorStateList.valueOf(
                            context.getColor(R.color.white)
                        )
                    trunkBackground.setBackgroundTintList(colorStateList)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO doors_ajar_status_tailgate",
                javaClass
            )
        }
        if (!obj.isNull("vehicle_lock_type")) {
            try {
                val lockImage = f.findViewById<ImageView>(R.id.lockIcon)
                val lockBackground = f.findViewById<View>(R.id.lockBackground)
                // Any non-zero lock type counts as closed. A pending lock override replaces it
                // once and is cleared, even when the lock views are missing.
                var lockClosed = obj.getInt("vehicle_lock_type") != 0
                if (pendingLockState != -1) {
                    lockClosed = pendingLockState == 1
                }
                pendingLockState = -1
                if (lockImage != null && lockBackground != null) {
                    lockImage.setColorFilter(if (lockClosed) context.getColor(R.color.white) else context.getColor(R.color.black))
                    val imageId =
                        if (lockClosed) R.drawable.ic_lock_unlocked else R.drawable.ic_lock
                    lockImage.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            imageId,
                            context.theme
                        )
                    )
                    val colorStateList =
                        if (lockClosed) ColorStateList.valueOf(AppUtils.getThemeValue(context, R.attr.statFailed)) else ColorStateList.valueOf(
                            context.getColor(R.color.white)
                        )
                    lockBackground.setBackgroundTintList(colorStateList)
                }
                // The Mazda lock button is updated even when the lock icon views are absent from
                // the layout.
                lockButton?.run { setMode(lockClosed) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO vehicle_lock_type",
                javaClass
            )
        }
    }

    /**
     * A cancelable dialog themed with AlertDialogCustom and a single OK button. It needs the
     * fragment to be attached, since it wraps context.
     */
    fun showAlertDialog(title: String, message: String) {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogCustom))
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("OK", NoOpDialogClickListener.INSTANCE)
        builder.setCancelable(true)
        builder.show()
    }

    /**
     * Schedules the next refresh for 15 minutes after the last push. Example: data 10 minutes old
     * gives a delay of about 5 minutes, and data 20 minutes old runs the refresh at once through
     * postRefreshOnUiThread. With no push yet (0) nothing is scheduled.
     */
    fun scheduleRefresh() {
        val delay: Long
        if (lastDataTimestamp == 0L) {
            return
        }
        delay = lastDataTimestamp + (15 * 60 * 1000) - System.currentTimeMillis()
        if (delay < 0) {
            postRefreshOnUiThread()
            return
        }
        // Removing first keeps a single pending refreshRunnable, because each accepted push calls
        // this again.
        uiHandler.removeCallbacks(refreshRunnable)
        uiHandler.postDelayed(refreshRunnable, delay)
    }

    /**
     * Writes the on or off engine text and colour. It does nothing without the engine block, which
     * exists only for Ford Transit and Mazda, or without a context.
     */
    fun updateEngineStatusText() {
        val context = context
        if (engineStatusText != null && context != null) {
            val engColor: Int
            val engText: Int
            if (engineOn) {
                engColor = resources.getColor(R.color.black, context.theme)
                engText = R.string.ford_engine_is_on
            } else {
                engColor = resources.getColor(R.color.engine_status_disabled, context.theme)
                engText = R.string.ford_engine_is_off
            }
            engineStatusText!!.setTextColor(engColor)
            engineStatusText!!.setText(engText)
        }
    }

    /**
     * Shows fuelLitres × 100 / fuelRate on the fuel bubble. Example: 45 litres with a rate of 15
     * gives 300. Nothing is set while either value is 0 or negative, which also avoids dividing by
     * zero.
     */
    open fun updateFuelRate() {
        if (fuelRate > 0 && fuelLitres > 0) {
            val fuelOn100km = fuelLitres * 100 / fuelRate
            fuelBubble!!.setFuelRate(fuelOn100km)
        }
    }

    fun isEngineOn(): Boolean = engineOn

    /**
     * Picks the layout, and the UAZ region takes precedence over car type. The view ids used later
     * (uazImage, carImage, engineStateBlock and others) must exist in the layout chosen here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View
        rootView =
            if (AssetReader.isUazRegion(App.getAppContext())) {
                inflater.inflate(R.layout.fragment_main_uaz, container, false)
            } else if (App.carType.isMazda()) {
                inflater.inflate(R.layout.fragment_main_car_mazda, container, false)
            } else {
                inflater.inflate(R.layout.fragment_main_car, container, false)
            }
        return rootView
    }

    /**
     * Unregisters from the bus, clears the command queue and cancels every recorded call so that
     * no callback outlives the fragment.
     */
    override fun onDestroy() {
        DebugLog.logDebug("ONDESTROY", javaClass)
        EventBus.getDefault().unregister(this)
        refreshController.clearAll()
        for (c in pendingCalls) {
            c.cancel()
        }
        super.onDestroy()
    }

    /**
     * Stops bus delivery and the refresh timer while the page is not in front. Pushes that arrive
     * while paused are not delivered here.
     */
    override fun onPause() {
        DebugLog.logDebug("ONPAUSE", javaClass)
        EventBus.getDefault().unregister(this)
        uiHandler.removeCallbacks(refreshRunnable)
        super.onPause()
    }

    /**
     * Registers only when not already registered. When a push has been seen, the refresh timer is
     * re-armed from its time.
     */
    override fun onResume() {
        DebugLog.logDebug("SETACTIVE", javaClass)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (lastDataTimestamp != 0L) {
            scheduleRefresh()
        }
        super.onResume()
    }

    /**
     * Hides the command-state block. The findViewById result is not null-checked, so the layout
     * must contain commandStateBlock.
     */
    fun hideCommandState() {
        val f = view ?: return
        f.findViewById<View>(R.id.commandStateBlock).visibility = View.GONE
    }

    /**
     * The pager reports visibility here. Becoming visible logs the screen, and a pending
     * calibration request is shown.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            AnalyticsLogger.logScreen("CarDetailsMain", javaClass.simpleName)
        }
        if (menuVisible && calibrationPending) {
            showCalibrationDialog()
        }
    }

    /**
     * Reads the vehicle-list reply. It finds the entry whose vehicle_id matches App.vehicleId and
     * that has a device_id, and takes its vehicle_last_state and options. Options are applied
     * first, then each state field in its own try. Without a matching entry, calibration is still
     * checked but nothing else changes.
     */
    open fun manageVehicleJson(json: String?) {
        DebugLog.logDebug(
            "manageJSON " + json,
            javaClass
        )
        var obj: JSONObject? = null
        val f = view
        if (json == null || f == null) {
            DebugLog.logDebug("NULL JSON", javaClass)
            return
        }
        val context = f.context
        var arr: JSONArray? = null
        try {
            val cars = JSONArray(json)
            val count = cars.length()
            var i = 0
            while (i < count) {
                val car = cars.getJSONObject(i)
                // The first matching entry wins and the loop breaks. Entries without device_id are
                // never matched even when the id is right.
                if (!car.isNull("device_id") && !car.isNull("vehicle_id") && car.getString("vehicle_id") == App.vehicleId) {
                    if (!car.isNull("vehicle_last_state")) {
                        obj = car.getJSONObject("vehicle_last_state")
                    } else {
                        DebugLog.logDebug("no vehicle_last_state", javaClass)
                    }
                    if (!car.isNull("options")) {
                        arr = car.getJSONArray("options")
                        DebugLog.logDebug("options: " + car.toString(), javaClass)
                    } else {
                        DebugLog.logDebug("no options", javaClass)
                        arr = null
                    }
                    if (!car.isNull("tcu_activation_date")) {
                        val activity = activity as TabsScreen?
                        if (activity != null) {
                            activity.setHistoryDate(car.getString("tcu_activation_date"))
                        }
                    }
                    break
                }
                i++
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        checkCalibration()
        var automaticGearbox = false
        if (arr != null) {
            for (i in 0 until arr.length()) {
                // Each option has its own try, so a malformed option or a missing attrValue does
                // not stop the others.
                try {
                    val opt = arr.getJSONObject(i)
                    val jsonVarName = opt.getString("jsonVarName")
                    // has_engine_heater enables or disables both heater buttons.
                    // is_active_controls_enabled feeds vehicleActive, and through
                    // updateStartButton the start button.
                    if (jsonVarName == "has_engine_heater") {
                        hasEngineHeater = opt.getBoolean("attrValue")
                        if (heatButtonTop != null) {
                            heatButtonTop!!.setActive(hasEngineHeater)
                        }
                        heatButtonFord?.run { setButtonEnabled(hasEngineHeater) }
                    } else if (jsonVarName == "is_active_controls_enabled") {
                        vehicleActive = opt.getBoolean("attrValue")
                        val activity = activity as TabsScreen?
                        if (activity != null) {
                            activity.controlsActive = vehicleActive
                        }
                        updateStartButton()
                    } else if (jsonVarName == "is_vehicle_lock_enabled") {
                        val lockEnabled = opt.getBoolean("attrValue")
                        lockButton?.run { setButtonEnabled(lockEnabled) }
                    } else if (jsonVarName == "tank_volume" || jsonVarName == "nominal_tank_volume") {
                        val tankVolume = opt.getInt("attrValue")
                        if (tankVolume > 0) {
                            fuelBubble!!.setMaxProgressBarValue(tankVolume.toDouble())
                        }
                    } else if (jsonVarName == "gearbox_type") {
                        val type = opt.getString("attrValue").lowercase(Locale.getDefault())
                        automaticGearbox = type == "automatic"
                    } else if (jsonVarName == "fuel_rate") {
                        // A decimal comma is accepted, so 12,5 becomes 12.5. A non-numeric value
                        // throws and keeps the previous rate.
                        fuelRate = opt.getString("attrValue").replace(',', '.').toDouble()
                        updateFuelRate()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        val transmissionBlock =
            f.findViewById<LinearLayout>(R.id.transmissionBlock)
        // The block is only ever shown here; a manual gearbox leaves it as it was.
        if (automaticGearbox && transmissionBlock != null) {
            transmissionBlock.visibility = View.VISIBLE
        }
        // Options are applied even when the entry has no vehicle_last_state; only the state fields
        // below need it.
        if (obj == null) {
            return
        }
        try {
            // Both coordinates must be present before they are passed to the activity.
            if (!obj.isNull("latitude") && !obj.isNull("longitude")) { // координаты автомобиля
                val activity = activity as TabsScreen?
                if (activity != null) {
                    val latitude = obj.getDouble("latitude")
                    val longitude = obj.getDouble("longitude")
                    activity.setLocation(latitude, longitude)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (!obj.isNull("is_online")) { /// онлайн ли автомобиль?
            val activity = activity as TabsScreen?
            try {
                val state = obj.getBoolean("is_online")
                if (activity != null) {
                    activity.isOnline = state
                }
                controlsActive = state
                // Going online clears the command queue; going offline leaves it untouched. Either
                // way the start button is re-evaluated.
                if (state) {
                    refreshController.clearAll()
                }
                updateStartButton()
                DebugLog.logDebug("vehicleActive: $state", javaClass)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug("NO is_online", javaClass)
        }
        if (!obj.isNull("nominal_tank_volume")) { /// максимум бака
            try {
                val value = obj.getInt("nominal_tank_volume")
                if (value > 0) {
                    fuelBubble!!.setMaxProgressBarValue(value.toDouble())
                }
                DebugLog.logDebug("TANK MAX: $value", javaClass)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO nominal_tank_volume",
                javaClass
            )
        }
        // A positive nominal voltage re-centres the ring on that value plus or minus 3, and range
        // colours stay on only for 12. Example: 24 gives 21 to 27 without range colours.
        if (!obj.isNull("nominal_battery_voltage") && voltageBubble!!.active) { /// нормальное напряжение
            try {
                val value = obj.getInt("nominal_battery_voltage")
                if (value > 0) {
                    voltageBubble!!.useRangeColors = value == 12
                    voltageBubble!!.setMaxProgressBarValue((value + 3).toDouble())
                    voltageBubble!!.setMinProgressBarValue((value - 3).toDouble())
                }
                DebugLog.logDebug("VOLTAGE MAX: $value", javaClass)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO nominal_battery_voltage",
                javaClass
            )
        }
        // UAZ ignores the side reported by the server and keeps the default left-hand drive.
        if (!obj.isNull("is_left_hand_drive") && !App.carType
                .isUaz()
        ) {
            try {
                leftHandDrive = obj.getBoolean("is_left_hand_drive")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO is_left_hand_drive",
                javaClass
            )
        }
        // Unlike the push path there is no pending override here; the flags follow the status
        // directly, with 2 or 3 meaning engine on and anything above 0 meaning power on.
        if (!obj.isNull("power_pack_status")) {
            try {
                val powerPackStatus = obj.getInt("power_pack_status")
                engineOn = powerPackStatus == 2
                        || powerPackStatus == 3
                powerPackOn = powerPackStatus > 0
                val activity = activity as TabsScreen?
                if (activity != null) {
                    activity.handleFlag(engineOn)
                    activity.setDiagnosticsEnabled(powerPackOn)
                }
                DebugLog.logDebug(
                    "power_pack_status $powerPackStatus $engineOn",
                    javaClass
                )
                if (startButton != null && startButton!!.pendingAction != -1) {
                    // The request id is matched whenever the key is present, without the 0 check
                    // the push path uses.
                    if (obj.has("request_messageid") && startButton!!.currentCommandNumber != -1) {
                        val mid = obj.getInt("request_messageid")
                        if (mid == startButton!!.currentCommandNumber) {
                            val neededState = startButton!!.pendingAction
                            if (neededState == 1 && engineOn || neededState == 0 && !engineOn) {
                                startButton!!.setMode(engineOn)
                                updateEngineStatusText()
                            }
                        }
                    } else {
                        DebugLog.logDebug(
                            "NO request_messageid",
                            javaClass
                        )
                    }
                } else {
                    startButton?.setMode(engineOn)
                    updateEngineStatusText()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug("NO is_left_hand_drive", javaClass)
        }
        DebugLog.logDebug("heatButton $heatButtonTop", javaClass)
        // Here the heater flag is read as a boolean and applied to both buttons without a change
        // check.
        if (!obj.isNull("engine_heater")) {
            try {
                val engineHeater = obj.getBoolean("engine_heater")
                DebugLog.logDebug(
                    "engine_heater $engineHeater",
                    javaClass
                )
                if (heatButtonTop != null) {
                    heatButtonTop!!.setHeaterEnabled(engineHeater)
                }
                if (heatButtonFord != null) {
                    heatButtonFord!!.setMode(engineHeater)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug("NO engine_heater", javaClass)
        }
        if (!obj.isNull("timestamp")) { /// время последнего приёма данных с автомобиля
            try {
                val datetime = obj.getString("timestamp")
                // This time becomes the floor below which pushed data is ignored.
                lastTimestampMillis = AppUtils.parseIsoToMillis(datetime)
                if (!controlsActive) {
                    lastDataBlock!!.visibility = View.VISIBLE
                    val lastDataDateText =
                        f.findViewById<TextView>(R.id.lastDataDate)
                    lastDataDateText.text =
                        getString(
                            R.string.tab_control_last_data,
                            AppUtils.formatIsoToDayTime(datetime)
                        )
                } else {
                    lastDataBlock!!.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
                lastDataBlock!!.visibility = View.GONE
            }
        } else {
            if (!controlsActive) {
                lastDataBlock!!.visibility = View.VISIBLE
                val lastDataDateText =
                    f.findViewById<TextView>(R.id.lastDataDate)
                lastDataDateText.text = getString(R.string.car_list_update_unavailable)
            }
            DebugLog.logDebug("NO timestamp", javaClass)
            lastDataBlock!!.visibility = View.GONE
        }
        // A local copy gives a non-null reference for the checks and calls below.
        val startButton = startButton
        if (!obj.isNull("engine_on") && startButton != null) {
            try {
                // engine_on overrides the engineOn derived from power_pack_status when both are
                // present.
                engineOn = obj.getBoolean("engine_on")
                // Power stays on once it is on; engine_on can only raise it.
                powerPackOn = powerPackOn || engineOn
                val activity = activity as TabsScreen?
                if (activity != null) {
                    activity.handleFlag(engineOn)
                    activity.setDiagnosticsEnabled(powerPackOn)
                }
                DebugLog.logDebug(
                    "engine: " + engineOn + ", " +
                            "neededState: " + startButton.pendingAction,
                    javaClass
                )
                val neededState = startButton.pendingAction
                // The mode is applied when no action is pending, or when the reported state is the
                // one the pending action wants.
                if (neededState == 1 && engineOn
                    || (neededState == 0 && !engineOn || neededState == -1)
                ) {
                    startButton.setMode(engineOn)
                    updateEngineStatusText()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug("NO engine_on", javaClass)
        }
        // Same temperature rule as the push path: inactive rings are skipped, -40 and 0 do not
        // change the text, and the heater button gets the raw value.
        if (!obj.isNull("engine_coolant_temperature") && engineTempBubble != null && engineTempBubble!!.active) { /// температура мотора
            try {
                val tempCurrent = obj.getDouble("engine_coolant_temperature")
                if (tempCurrent != -40.0 && tempCurrent != 0.0) {
                    engineTempBubble!!.setBubbleText(AppUtils.formatNumber(tempCurrent) + " °C")
                    engineTempBubble!!.setCurrentProgressBarValue(tempCurrent)
                }
                if (heatButtonTop != null) {
                    heatButtonTop!!.setCurrentProgressBarValue(tempCurrent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug("NO temperature", javaClass)
        }
        // INDICATORS
        if (!obj.isNull("cabin_temperature") && cabinTempBubble != null) {
            try {
                val tempCurrent = obj.getDouble("cabin_temperature")
                if (tempCurrent != -40.0 && tempCurrent != 0.0) {
                    cabinTempBubble!!.setCurrentProgressBarValue(tempCurrent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug("NO cabin temperature", javaClass)
        }
        // Voltage follows the same active and colour rules as in the push handler.
        if (!obj.isNull("battery_voltage") && voltageBubble!!.active) {
            try {
                val voltage = obj.getDouble("battery_voltage")
                if (voltage != 0.0) {
                    voltageBubble!!.setBubbleText(
                        AppUtils.formatDecimal(
                            voltage,
                            1,
                            1
                        ) + " " + resources.getString(R.string.unit_voltage)
                    )
                    voltageBubble!!.setCurrentProgressBarValue(voltage)
                }
                if (voltageBar != null) {
                    voltageBar!!.setCurrentProgressBarValue(voltage)
                    val color = voltageBubble!!.currentColor
                    if (color != 0) {
                        voltageBar!!.setColor(color)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug("NO voltage", javaClass)
        }
        // The list reports fuel as last_fuel_level; 0 keeps the previous reading.
        if (!obj.isNull("last_fuel_level") && fuelBubble!!.active) {
            try {
                val fuel = obj.getDouble("last_fuel_level")
                if (fuel != 0.0) {
                    fuelBubble!!.setBubbleText(
                        AppUtils.formatNumber(fuel) + " " + resources.getString(
                            R.string.unit_litres
                        )
                    )
                    fuelBubble!!.setCurrentProgressBarValue(fuel)
                    fuelLitres = fuel
                    updateFuelRate()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug("NO last_fuel_level", javaClass)
        }
        // park_brake is read as a boolean here, where the push path compares an integer with 1.
        if (!obj.isNull("park_brake")) {
            try {
                val parkBig =
                    f.findViewById<ImageView>(R.id.parkIconBig)
                if (parkBig != null) {
                    parkBig.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources, if (obj.getBoolean("park_brake"))
                                R.drawable.ic_parking_on
                            else
                                R.drawable.ic_parking_off, null
                        )
                    )
                }
                if (parkingStatusIcon != null) {
                    parkingStatusIcon!!
                        .setImageDrawable(
                            ResourcesCompat.getDrawable(
                                resources,
                                if (obj.getBoolean("park_brake")) R.drawable.ic_parking_on else R.drawable.ic_parking_off_ford,
                                null
                            )
                        )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug("NO park_brake", javaClass)
        }
        // This version also knows manual gears 1 to 5. 96 lights both park labels, 99 both reverse
        // labels, 98 neutral, and any other non-zero value drive.
        if (!obj.isNull("gear_lever_position")) {
            var gear = 98
            try {
                gear = obj.getInt("gear_lever_position")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (gear != 0) {
                // сначала гасим все передачи, затем подсвечиваем текущую
                val parkIcon = f.findViewById<TextView>(R.id.parkIcon)
                parkIcon?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.disabled_color))
                val reverseIcon = f.findViewById<TextView>(R.id.reverseIcon)
                reverseIcon?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.disabled_color))
                val neutralIcon = f.findViewById<TextView>(R.id.neutralIcon)
                neutralIcon?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.disabled_color))
                val driveIcon = f.findViewById<TextView>(R.id.driveIcon)
                driveIcon?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.disabled_color))
                val parkIconManual = f.findViewById<TextView>(R.id.parkIconManual)
                parkIconManual?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.disabled_color))
                val gearIcon1 = f.findViewById<TextView>(R.id.gearIcon1)
                gearIcon1?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.disabled_color))
                val gearIcon2 = f.findViewById<TextView>(R.id.gearIcon2)
                gearIcon2?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.disabled_color))
                val gearIcon3 = f.findViewById<TextView>(R.id.gearIcon3)
                gearIcon3?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.disabled_color))
                val gearIcon4 = f.findViewById<TextView>(R.id.gearIcon4)
                gearIcon4?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.disabled_color))
                val gearIcon5 = f.findViewById<TextView>(R.id.gearIcon5)
                gearIcon5?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.disabled_color))
                val reverseIconManual = f.findViewById<TextView>(R.id.reverseIconManual)
                reverseIconManual?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.disabled_color))
                when (gear) {
                    1 -> gearIcon1?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.active_gear_color))
                    2 -> gearIcon2?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.active_gear_color))
                    3 -> gearIcon3?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.active_gear_color))
                    4 -> gearIcon4?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.active_gear_color))
                    5 -> gearIcon5?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.active_gear_color))
                    96 -> {
                        parkIcon?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.active_gear_color))
                        parkIconManual?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.active_gear_color))
                    }

                    98 -> neutralIcon?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.active_gear_color))
                    99 -> {
                        reverseIcon?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.active_gear_color))
                        reverseIconManual?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.active_gear_color))
                    }

                    else -> driveIcon?.setTextColor(AppUtils.getThemeValue(f.context, R.attr.active_gear_color))
                }
            }
        } else {
            DebugLog.logDebug("NO gear_lever_position", javaClass)
        }
        // The belt flags are booleans here; leftHandDrive, set earlier in this method, decides
        // which icon belongs to the driver.
        if (!obj.isNull("safety_belts_status_driver_belt")) {
            try {
                val driverBelt =
                    f.findViewById<ImageView>(if (leftHandDrive) R.id.leftBelt else R.id.rightBelt)
                if (driverBelt != null) {
                    val colorId =
                        if (obj.getBoolean("safety_belts_status_driver_belt")) {
                            DebugLog.logDebug("driver_belt: true", javaClass)
                            AppUtils.getThemeValue(f.context, androidx.biometric.R.attr.colorAccent)
                        } else {
                            DebugLog.logDebug("driver_belt: false", javaClass)
                            AppUtils.getThemeValue(f.context, R.attr.disabled_color)
                        }
                    driverBelt.setColorFilter(colorId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO safety_belts_status_driver_belt",
                javaClass
            )
        }
        if (!obj.isNull("safety_belts_status_front_passenger_belt")) {
            try {
                val passengerBelt =
                    f.findViewById<ImageView>(if (leftHandDrive) R.id.rightBelt else R.id.leftBelt)
                if (passengerBelt != null) {
                    val colorId =
                        if (obj.getBoolean("safety_belts_status_front_passenger_belt")) AppUtils.getThemeValue(
                            f.context,
                            androidx.biometric.R.attr.colorAccent
                        ) else AppUtils.getThemeValue(f.context, R.attr.disabled_color)
                    passengerBelt.setColorFilter(colorId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO safety_belts_status_front_passenger_belt",
                javaClass
            )
        }
        if (!obj.isNull("doors_ajar_status_hood")) {
            try {
                val hoodImage = f.findViewById<ImageView>(R.id.hoodIcon)
                val hoodBackground = f.findViewById<View>(R.id.hoodBackground)
                if (hoodImage != null && hoodBackground != null) {
                    val hoodOpened = obj.getBoolean("doors_ajar_status_hood")
                    hoodImage.setColorFilter(if (hoodOpened) context.getColor(R.color.white) else context.getColor(R.color.black))
                    val imageId =
                        if (hoodOpened) R.drawable.ic_hood_opened else R.drawable.ic_hood_closed
                    hoodImage.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            imageId,
                            context.theme
                        )
                    )
                    val colorStateList =
                        if (hoodOpened) ColorStateList.valueOf(AppUtils.getThemeValue(context, R.attr.statFailed)) else ColorStateList.valueOf(
                            context.getColor(R.color.white)
                        )
                    hoodBackground.setBackgroundTintList(colorStateList)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug("NO doors_ajar_status_hood", javaClass)
        }
        if (!obj.isNull("doors_ajar_status_tailgate")) {
            try {
                val trunkImage = f.findViewById<ImageView>(R.id.trunkIcon)
                val trunkBackground = f.findViewById<View>(R.id.trunkBackground)
                if (trunkImage != null && trunkBackground != null) {
                    val trunkOpened = obj.getBoolean("doors_ajar_status_tailgate")
                    trunkImage.setColorFilter(if (trunkOpened) context.getColor(R.color.white) else context.getColor(R.color.black))
                    val imageId =
                        if (trunkOpened) R.drawable.ic_tailgate_opened else R.drawable.ic_tailgate_closed
                    trunkImage.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            imageId,
                            context.theme
                        )
                    )
                    val colorStateList =
                        if (trunkOpened) ColorStateList.valueOf(AppUtils.getThemeValue(context, R.attr.statFailed)) else ColorStateList.valueOf(
                            context.getColor(R.color.white)
                        )
                    trunkBackground.setBackgroundTintList(colorStateList)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug("NO doors_ajar_status_tailgate", javaClass)
        }
        // Any non-zero lock type counts as closed, as in the push path but without the pending
        // override.
        if (!obj.isNull("vehicle_lock_type")) {
            try {
                val lockImage = f.findViewById<ImageView>(R.id.lockIcon)
                val lockBackground = f.findViewById<View>(R.id.lockBackground)
                val status = obj.getInt("vehicle_lock_type")
                val lockClosed = status != 0
                if (lockImage != null && lockBackground != null) {
                    lockImage.setColorFilter(if (lockClosed) context.getColor(R.color.white) else context.getColor(R.color.black))
                    val imageId =
                        if (lockClosed) R.drawable.ic_lock_unlocked else R.drawable.ic_lock
                    lockImage.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            resources,
                            imageId,
                            context.theme
                        )
                    )
                    val colorStateList =
                        if (lockClosed) ColorStateList.valueOf(AppUtils.getThemeValue(context, R.attr.statFailed)) else ColorStateList.valueOf(
                            context.getColor(R.color.white)
                        )
                    lockBackground.setBackgroundTintList(colorStateList)
                }
                lockButton?.run { setMode(lockClosed) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug("NO vehicle_lock_type", javaClass)
        }
        // The malfunction flag is passed straight to updateIndicatorMil.
        if (!obj.isNull("indicator_mil")) {
            try {
                val mil = obj.getBoolean("indicator_mil")
                updateIndicatorMil(mil)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            DebugLog.logDebug(
                "NO safety_belts_status_front_passenger_belt",
                javaClass
            )
        }
    }

    /**
     * Alert shown when the heater is refused because the engine is running.
     */
    open fun showEngineOnError() {
        showAlertDialog(
            resources.getString(R.string.attention),
            resources.getString(R.string.car_heater_engine_is_on_error)
        )
    }

    /**
     * Shows the error and then hides the command-state block, since the command has ended.
     */
    open fun showErrorAndHide(title: String, message: String) {
        showAlertDialog(title, message)
        hideCommandState()
    }

    /**
     * Runs TabLastDataUpdater on the activity's UI thread. It does nothing before the first push
     * or when the fragment is detached.
     */
    fun postRefreshOnUiThread() {
        if (lastDataTimestamp == 0L) {
            return
        }
        val activity = activity as TabsScreen?
        if (activity != null) {
            activity.runOnUiThread(TabLastDataUpdater(this, activity))
        }
    }

    /**
     * Clears the pending flag first, so a later setMenuVisibility does not show the dialog again.
     * A new dialog is built only when none is open.
     */
    fun showCalibrationDialog() {
        calibrationPending = false
        val context = context
        if (context != null) {
            if ((calibrationDialog == null) || !calibrationDialog!!.isShowing) {
                val builder =
                    AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogCustom))
                builder.setTitle(getString(R.string.calibration_dialog_title))
                builder.setMessage(getString(R.string.calibration_dialog_text))
                // OK hands this fragment and context to CalibrationStartClickListener; cancel just
                // dismisses.
                builder.setPositiveButton("OK", CalibrationStartClickListener(this, context))
                builder.setNegativeButton(
                    getString(R.string.button_cancel),
                    DismissClickListener.instance
                )
                builder.setCancelable(true)
                calibrationDialog = builder.show()
            }
        }
    }

    /**
     * Holds the class constant INITIAL_STATE.
     */
    companion object {
        const val INITIAL_STATE = 0
    }
}
