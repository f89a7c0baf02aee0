/*
 * Shows the user's vehicles as a list. On create it loads a saved copy from a local table, or from
 * a bundled asset database in demo mode. It then refreshes from the server on resume, on
 * pull-to-refresh, on a repeating timer and on a bus event. Server answers arrive in onResponse or
 * onFailure, and a car list goes through parseCars, which rebuilds carItems, rewrites the local
 * table and hands the list to the adapter. A filled carItems begins with a blank header item at
 * index 0, and a completed parse ends it with one footer item (add-new or end-audit). The flags
 * requestInProgress and swipeRefreshLayout.isRefreshing together keep a second request from
 * starting while one runs.
 */
package app.squadron.ui

import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.squadron.App
import app.squadron.util.AppUtils
import app.squadron.util.DebugLog
import app.squadron.analytics.AnalyticsLogger
import app.squadron.api.ApiService
import app.squadron.api.BusEvent
import app.squadron.api.ApiClient
import app.crypto.DateUtils
import app.crypto.StringUtils
import app.database.AssetDatabase
import app.database.AssetReader
import app.database.DatabaseSaveHelper
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.squadron.dialogs.CarComparator
import app.squadron.dialogs.CarComparatorFactory
import app.squadron.dialogs.CarTypes
import app.squadron.handlers.CarListAdapter
import app.squadron.isuzu.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

/**
 * The activity passes itself as owner to the adapter, as the Callback for each request it enqueues
 * and as the swipe listener, so refreshes and results all return to this one instance.
 */
open class CarListScreen : AppCompatActivity(), CarListAdapter.ListScreenOwner, Callback<String?>,
        SwipeRefreshLayout.OnRefreshListener {

    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var adapter: CarListAdapter
    /**
     * Created in the first onResume and reused afterwards; onResume starts it and onPause cancels
     * it.
     */
    var refreshTimer: CountDownTimer? = null
    /**
     * The list handed to the adapter through updateItems; parseCars and toggleNoDataBlock clear
     * and refill this instance, while onCreate replaces it with the list the loader returns.
     */
    @JvmField var carItems = ArrayList<CarListItem>()
    /**
     * Non-null only while the empty-state view is attached to the swipe frame, which keeps
     * toggleNoDataBlock from adding it twice.
     */
    var noDataBlock: NoDataBlock? = null

    /**
     * Set only for background refreshes that run without the spinner; isRefreshing stays false
     * then, so this flag is what blocks a second request.
     */
    var requestInProgress = false
    /**
     * Becomes true after the first full parse; from then on non-forced refreshes run silently
     * instead of showing the spinner.
     */
    var dataLoaded = false

    @Subscribe
    fun onEvent(event: BusEvent) {
        // 16 restarts this screen, 679 reloads the car list
        when (event.code) {
            // NEW_TASK with CLEAR_TASK drops the activities already in the task, so the restarted
            // screen is the only one and reloads through a fresh onCreate.
            16 -> {
                val intent = Intent(this, CarListScreen::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
            679 -> requestCars(false)
        }
    }

    /**
     * Adds a placeholder row for a car the user is waiting for, matched by the VIN held in
     * App.note; onResume calls it on the current list and parseCars calls it after rebuilding the
     * list.
     */
    fun insertExpectedCar() {
        if (!StringUtils.isNullOrEmpty(App.note)) {
            val day = 120000
            // Past 120000 ms since App.startTime no placeholder is added, but App.note is left
            // set. Example: startTime 1000 and now 125000 give 124000, which is over the limit, so
            // the method returns.
            if (System.currentTimeMillis() - App.startTime > day) {
                return
            }
            var hasExpecting = false
            // Only index 1 is checked because that is the only position this method inserts at.
            if (carItems.size > 1 && carItems[1].isExpectedCar) {
                hasExpecting = true
            }
            // An empty list, for example after the no-data block cleared it, gets no placeholder,
            // which also keeps add(1, …) from throwing on a list with no items.
            if (!hasExpecting && carItems.isNotEmpty()) {
                for (car in carItems) {
                    // Once the expected VIN shows up among the real cars, App.note is emptied, so
                    // every later call stops at the first check.
                    if (car.vehicleVIN != null && car.vehicleVIN == App.note) {
                        App.note = ""
                        return
                    }
                }
                val car = CarListItem()
                car.isExpectedCar = true
                car.carName = getString(R.string.car_list_new_car_expecting)
                car.vehicleID = "==expected-car=="
                carItems.add(1, car)
            }
        }
    }

    /**
     * Sends a car-state request unless one is already running. needToClearOldValues forces it past
     * a visible spinner. Example: the timer's requestCars(false) does nothing while the spinner
     * shows, but onRefresh's requestCars(true) in the same state still sends.
     */
    fun requestCars(needToClearOldValues: Boolean) {
        if ((!swipeRefreshLayout.isRefreshing || needToClearOldValues) && !requestInProgress) {
            // When App.demoMode is set, the list comes from the bundled asset database in onCreate,
            // so no network call is made.
            if (!App.demoMode) {
                // After the first load, timer and bus refreshes set requestInProgress and leave
                // the spinner off; a forced call, or any call before data is loaded, shows the
                // spinner instead.
                if (dataLoaded && !needToClearOldValues) {
                    requestInProgress = true
                } else {
                    swipeRefreshLayout.isRefreshing = true
                }
                val builder = ApiClient.getRetrofit(0)
                val api = builder.create(ApiService::class.java)
                val fields = "manufacturer;model"
                // The result comes back through this activity's onResponse or onFailure, since it
                // passes itself as the Callback.
                api.getCarsStates(fields).enqueue(this)
            }
        }
    }

    /**
     * Fills the list from locally stored data before any network call, so something shows at once;
     * the server refresh starts later in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        DebugLog.log("onCreate", javaClass)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_list)
        val recyclerView = findViewById<RecyclerView>(R.id.recycleView)

        // Only the "PlantAuditor" role turns on the audit footer. App.auditActive is reset first so a
        // previous role does not carry over.
        App.auditActive = false
        val storage = SharedPrefsStorage(App.getAppContext())
        val manager = SettingsManager(storage)
        if (storage.hasKey("ROLE")) {
            val role = manager.storage.getString("ROLE")
            DebugLog.log("role: $role", javaClass)
            if (role == "PlantAuditor") {
                App.auditActive = true
            }
        }
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        // Demo mode turns off pull-to-refresh and adds no footer item, so the list holds only the
        // header and the asset cars.
        if (App.demoMode) {
            swipeRefreshLayout.isEnabled = false
            val db = AssetDatabase(this)
            carItems = db.loadCarList()
            db.close()
        } else {
            swipeRefreshLayout.setOnRefreshListener(this)
            // What is new shows once per version (RegistrationFinalScreen marks it seen for a new user)
            if (storage.prefs.getInt("NEW_FEATURES_SHOWN_VERSION", 0) < 1) startActivity(Intent(this, NewFeaturesScreen::class.java))
            // Shows the cars written by the last completed parseCars, so a start without network
            // still has a list.
            val helper = DatabaseSaveHelper(this, "car_list")
            carItems = helper.loadCarItems()
            helper.close()
            val item = CarListItem()
            // The end-audit footer replaces add-new only when the saved list has at least one car;
            // with nothing saved the user gets add-new.
            if (App.auditActive && carItems.size > 0) {
                item.isEndAudit = true
            } else {
                item.isAddNew = true
            }
            carItems.add(item)
        }
        // The blank header is inserted at index 0 after the footer is appended, so the footer
        // stays last.
        carItems.add(0, CarListItem())
        DebugLog.log("getAllMessages $carItems", javaClass)
        adapter = CarListAdapter(this, this)
        adapter.updateItems(carItems)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val blockBottom = BlockBottom(this, 0)
        val parentLayout = findViewById<LinearLayout>(R.id.parentLayout)
        parentLayout.addView(blockBottom)
    }

    override fun onResume() {
        DebugLog.log("onResume", javaClass)
        super.onResume()
        AnalyticsLogger.logScreen("CarsList", javaClass.simpleName)
        // EventBus throws if the same subscriber registers twice, and onResume runs on every
        // return to the screen; onPause unregisters, so this is normally true.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Zero animation resources turn off the transition animation.
        overridePendingTransition(0, 0)
        // The placeholder goes in before the refresh, and parseCars adds it again after rebuilding
        // the list.
        insertExpectedCar()
        // Forced, so it runs even if the spinner is still on; it is skipped only while a silent
        // background request is in flight.
        requestCars(true)
        if (refreshTimer == null) {
            // With both times set to 10000 ms, onFinish calls start() again, so the countdown
            // loops and keeps calling requestCars(false) until onPause cancels it. Ticks that come
            // while a request runs are dropped by the guard in requestCars.
            refreshTimer = object : CountDownTimer(10000, 10000) {
                override fun onTick(millisUntilFinished: Long) {
                    requestCars(false)
                }

                override fun onFinish() {
                    start()
                }
            }
        }
        refreshTimer!!.start()
    }

    /**
     * A pull has already set isRefreshing before this runs, so only the forced flag gets
     * requestCars past its first test.
     */
    override fun onRefresh() {
        requestCars(true)
    }

    override fun onPause() {
        DebugLog.log("onPause", javaClass)
        EventBus.getDefault().unregister(this)
        // The timer is created in onResume, which precedes every onPause. Cancelling it stops
        // background polling while the screen is hidden.
        refreshTimer!!.cancel()
        super.onPause()
    }

    override fun onDestroy() {
        DebugLog.log("onDestroy", javaClass)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Showing the block also empties carItems and the adapter, header and footer included, so
     * carItems.size becomes 0 and onFailure keeps the block up. Hiding removes the view and
     * forgets it, so a later call can add a new one.
     */
    fun toggleNoDataBlock(needToShow: Boolean) {
        val swipeFrameLayout = findViewById<FrameLayout>(R.id.swipeFrameLayout)
        if (needToShow) {
            carItems.clear()
            adapter.updateItems(carItems)
            if (noDataBlock == null) {
                noDataBlock = NoDataBlock(this, true)
                noDataBlock!!.setHeaderText(resources.getString(R.string.no_cars))
                swipeFrameLayout.addView(noDataBlock)
            }
        } else {
            if (noDataBlock != null) {
                swipeFrameLayout.removeView(noDataBlock)
                noDataBlock = null
            }
        }
    }

    /**
     * Rebuilds carItems from the server array. The header comes first, then a poll item while no
     * POLLS_SHOWN_VERSION key exists, then the accepted cars sorted by CarComparator. It ends with
     * one footer and possibly the expected-car placeholder. The table named car_list is cleared up
     * front and refilled with the same sorted cars, and onCreate reads it back through the same
     * helper.
     */
    fun parseCars(jsonCars: JSONArray) {
        DebugLog.log("manageJSON $jsonCars", javaClass)
        carItems.clear()
        carItems.add(CarListItem())
        if (!SettingsManager(SharedPrefsStorage(this)).hasKey("POLLS_SHOWN_VERSION")) carItems.add(CarListItem(isPoll = true))
        val databaseHelper = DatabaseSaveHelper(this, "car_list")
        databaseHelper.clearTable()
        val hasVehicle = jsonCars.length() > 0
        // The property follows the raw array length, so it is "true" even if every vehicle is
        // later skipped.
        AnalyticsLogger.analytics.setUserProperty("has_vehicle", hasVehicle.toString())
        val post = ArrayList<CarListItem>()
        try {
            var i = 0
            while (i < jsonCars.length()) {
                val vehicle = jsonCars.getJSONObject(i)
                DebugLog.log("manageJSON $vehicle", javaClass)
                // Entries without vehicle_id or options are skipped, so no row is shown or saved
                // for them.
                if (vehicle.isNull("vehicle_id") || vehicle.isNull("options")) {
                    i++
                    continue
                }
                var carManufacturer: String? = vehicle.getString("vehicle_id")
                val listItem = CarListItem(carManufacturer)
                if (!vehicle.isNull("vin")) {
                    listItem.vehicleVIN = vehicle.getString("vin")
                }
                var manufacturer: String? = null
                if (vehicle.has("manufacturer") && !vehicle.isNull("manufacturer")) {
                    manufacturer = vehicle.getString("manufacturer")
                }
                var model: String? = null
                if (vehicle.has("model") && !vehicle.isNull("model")) {
                    model = vehicle.getString("model")
                }
                val vehicleOptions = vehicle.getJSONArray("options")
                // Options override the top-level manufacturer and model, and a later option of the
                // same name wins over an earlier one; vehicle.put writes the override back into
                // this JSON object only.
                for (j in 0 until vehicleOptions.length()) {
                    val vehicleOption = vehicleOptions.getJSONObject(j)
                    if (vehicleOption.isNull("jsonVarName") || vehicleOption.isNull("attrValue")) {
                        continue
                    }
                    val optionName = vehicleOption.getString("jsonVarName")
                    val optionText = vehicleOption.getString("attrValue")
                    if (optionName == "manufacturer") {
                        manufacturer = optionText
                        vehicle.put("manufacturer", manufacturer)
                    } else if (optionName == "model") {
                        model = optionText
                        vehicle.put("model", model)
                    } else {
                        if (optionName == "has_engine_heater") {
                            listItem.hasEngineHeater = vehicleOption.getBoolean("attrValue")
                        }
                        if (optionName == "is_active_controls_enabled") {
                            listItem.needControls = vehicleOption.getBoolean("attrValue")
                        }
                        if (optionName == "fuel_rate") { //"fuel_rate" : "91,1",
                            val fuelRate = vehicleOption.getString("attrValue")
                            // A comma decimal is turned into a dot before parsing, so "7,5"
                            // becomes 7.5. Text that is still not a number throws, and the outer
                            // catch then replaces the whole list with the no-data block.
                            val fuelRateChanged = fuelRate.replace(',', '.')
                            val rateDouble = fuelRateChanged.toDouble()
                            listItem.fuelRate = rateDouble
                        }
                        // Both option names feed the same field, so whichever comes later in
                        // options wins; a volume of zero or less keeps the earlier value.
                        if (optionName == "tank_volume" || optionName == "nominal_tank_volume") {
                            val volume = vehicleOption.getInt("attrValue")
                            if (volume > 0) {
                                listItem.maxValueLitres = volume
                            }
                        }
                    }
                }
                // A vehicle with neither manufacturer nor model is left out of both the list and
                // the table.
                if (StringUtils.isNullOrEmpty(manufacturer) && StringUtils.isNullOrEmpty(model)) {
                    i++
                    continue
                }
                // The model is normalized before the car type lookup and the allowed-model check,
                // so both see the same form.
                model = AssetReader.normalizeModel(model)
                listItem.carType = CarTypes.getCarType(manufacturer, model)
                listItem.manufacturer = manufacturer
                listItem.model = model
                // When manufacturer is null the model stands in for it. With manufacturer "M" and
                // model "X" the checked and shown name is "M X"; with no manufacturer it is "X X".
                val fullCarModel = manufacturer ?: model
                // Cars whose combined name AppUtils.isModelAllowed rejects are left out of both
                // the list and the table.
                if (!AppUtils.isModelAllowed(this, "$fullCarModel $model")) {
                    i++
                    continue
                }
                listItem.carModel = if (!StringUtils.isNullOrEmpty(model)) {
                    model
                } else if (StringUtils.isNullOrEmpty(fullCarModel)) {
                    getString(R.string.vehicle)
                } else {
                    fullCarModel
                }
                listItem.carName = "$fullCarModel $model"
                if (!vehicle.isNull("plate_number")) {
                    // The plate is formatted by AssetReader and then upper-cased with the device
                    // locale.
                    listItem.carNumber = AssetReader.formatPlateNumber(vehicle.getString("plate_number"))
                            .uppercase(Locale.getDefault())
                }
                if (!vehicle.isNull("tcu_activation_date")) {
                    listItem.tcuActivationDate = DateUtils.serverFormatToDate(vehicle.getString("tcu_activation_date"))
                }
                // Each state field is read only when present and non-null, so missing fields leave
                // the item's defaults.
                if (!vehicle.isNull("vehicle_last_state")) {
                    val state = vehicle.getJSONObject("vehicle_last_state")
                    DebugLog.log("vehicle_last_state " + state.toString(), javaClass)
                    if (!state.isNull("timestamp")) {
                        listItem.lastDataDate = state.getString("timestamp")
                    }
                    if (!state.isNull("is_online")) {
                        listItem.isOnline = state.getBoolean("is_online")
                    }
                    if (!state.isNull("is_moving")) {
                        listItem.isOnRoute = state.getBoolean("is_moving")
                    }
                    if (!state.isNull("last_fuel_level")) {
                        // The fuel level is read as an integer and stored as a double, so getInt
                        // drops any fraction sent by the server.
                        listItem.litres = state.getInt("last_fuel_level").toDouble()
                    }
                    // The voltage range is set only when battery_voltage is also present. A
                    // nominal of 12 gives min 9 and max 15, and a nominal of 0 or less keeps the
                    // defaults.
                    if (!state.isNull("battery_voltage")) {
                        if (!state.isNull("nominal_battery_voltage")) {
                            val batVoltage = state.getInt("nominal_battery_voltage")
                            if (batVoltage > 0) {
                                listItem.maxValueVoltage = batVoltage + 3
                                listItem.minValueVoltage = batVoltage - 3
                            }
                            DebugLog.log("nominal $batVoltage ${listItem.minValueVoltage} ${listItem.maxValueVoltage}",
                                    javaClass)
                        }
                        val voltage = state.getDouble("battery_voltage")
                        listItem.voltage = voltage
                    }
                    if (!state.isNull("engine_coolant_temperature")) {
                        listItem.temperature = state.getDouble("engine_coolant_temperature")
                    }
                    if (!state.isNull("cabin_temperature")) {
                        listItem.cabinTemperature = state.getDouble("cabin_temperature")
                    }
                    if (!state.isNull("indicator_mil")) {
                        listItem.indicatorMil = state.getBoolean("indicator_mil")
                    }
                }
                // Without the needCarList theme flag, no cars are listed. Reaching a UAZ name
                // stops parsing with no footer.
                if (!AppUtils.getThemeBoolean(this, R.attr.needCarList)) {
                    // The early return still hands the list built so far (the header and any poll
                    // item) to the adapter and stops the spinner, but it skips saving and leaves
                    // dataLoaded unchanged.
                    DebugLog.log("No need car list", javaClass)
                    val carName = listItem.carName
                    if (carName != null) {
                        if (carName.contains("UAZ") || carName.contains("УАЗ")) {
                            adapter.updateItems(carItems)
                            requestInProgress = false
                            swipeRefreshLayout.isRefreshing = false
                            databaseHelper.close()
                            return
                        }
                    }
                } else {
                    post.add(listItem)
                }
                i++
            }
        } catch (exception: Exception) {
            // Any JSON or number error in any vehicle discards the whole response. carItems was
            // already cleared, and the no-data block takes its place.
            exception.printStackTrace()
            requestInProgress = false
            swipeRefreshLayout.isRefreshing = false
            toggleNoDataBlock(true)
            databaseHelper.close()
            return
        }
        // Sorting happens once, after every vehicle is read; the same sorted order is used both
        // for display and for saving.
        val sortedCars = post.sortedWith(CarComparator(CarComparatorFactory<CarListItem>()))
        carItems.addAll(sortedCars)
        for (car in sortedCars) {
            DebugLog.log("addCar $car", DatabaseSaveHelper::class.java)
            // The writable database is opened on the first car if the helper does not hold one
            // yet.
            if (databaseHelper.database == null) {
                databaseHelper.database = databaseHelper.writableDatabase
            }
            val values = ContentValues()
            values.put("vehicle_id", car.vehicleID)
            values.put("plate_number", car.carNumber)
            values.put("online", if (car.isOnline) 1 else 0)
            values.put("route", if (car.isOnRoute) 1 else 0)
            values.put("litres", car.litres.toDouble())
            values.put("litres_max", car.maxValueLitres)
            values.put("voltage", car.voltage)
            values.put("voltage_min", car.minValueVoltage)
            values.put("voltage_max", car.maxValueVoltage)
            values.put("temperature", car.temperature)
            values.put("cabin_temperature", car.cabinTemperature)
            values.put("temperature_max", car.maxValueTemperature)
            values.put("vin", car.vehicleVIN)
            values.put("manufacturer", car.manufacturer)
            values.put("model", AssetReader.normalizeModel(car.model))
            // an existing row is updated instead of inserted
            if (databaseHelper.database!!.insertWithOnConflict(databaseHelper.tableName, null, values,
                            SQLiteDatabase.CONFLICT_IGNORE).toInt() == -1) {
                // With CONFLICT_IGNORE, insertWithOnConflict returns -1 when a constraint rejects
                // the row, and only then is the row with the same vehicle_id updated.
                databaseHelper.database!!.update(databaseHelper.tableName, values, "vehicle_id = ?",
                        arrayOf(car.vehicleID))
            }
        }
        // From here on, timer and bus refreshes run without the spinner.
        dataLoaded = true
        val item = CarListItem()
        // The car count comes from the list size. Size 2 with a poll at index 1 means header plus
        // poll and no car, so add-new is used. Size 2 without a poll, or any size above 2, holds
        // at least one car and gets end-audit.
        if (App.auditActive && (carItems.size > 2 || carItems.size == 2 && !carItems[1].isPoll)) {
            item.isEndAudit = true
        } else {
            item.isAddNew = true
        }
        carItems.add(item)
        // Runs after the footer is added, and the placeholder still lands at index 1, just after
        // the header.
        insertExpectedCar()
        adapter.updateItems(carItems)
        requestInProgress = false
        swipeRefreshLayout.isRefreshing = false
        // Removes any empty-state view left from an earlier failure.
        toggleNoDataBlock(false)
        databaseHelper.close()
    }

    /**
     * Handles both car lists and audit-stop answers. They are told apart by whether the raw
     * response text, which includes the request URL, contains "/audit/stop".
     */
    override fun onResponse(call: Call<String?>, response: Response<String?>) {
        DebugLog.log("response.code() ${response.code()}", javaClass)
        DebugLog.log("response.message() ${response.message()}", javaClass)
        DebugLog.log("response.raw() ${response.raw()}", javaClass)
        DebugLog.log("response.body() ${response.body()}", javaClass)
        val url = response.raw().toString()
        // For audit stop, 200 shows a toast and 404 is accepted silently; both then ask for a
        // fresh list, while any other code shows the no-data block.
        if (url.contains("/audit/stop")) {
            if (response.code() != 200) {
                if (response.code() != 404) {
                    requestInProgress = false
                    swipeRefreshLayout.isRefreshing = false
                    toggleNoDataBlock(true)
                    return
                }
            } else {
                AppUtils.showToast(this, getString(R.string.audit_ended))
            }
            requestCars(false)
        } else if (response.code() == 200 && response.body() != null) {
            try {
                val jsonCars = JSONArray(response.body())
                parseCars(jsonCars)
            } catch (e: Exception) {
                requestInProgress = false
                swipeRefreshLayout.isRefreshing = false
                toggleNoDataBlock(true)
                e.printStackTrace()
            }
        } else if (response.code() == 400) {
            parseCars(JSONArray()) // 400 is handled as an empty car list
        } else if (response.code() == 401) {
            // Clears the task and opens AuthScreen with needPin, so this list is no longer in the
            // back stack.
            val intent = Intent(this, AuthScreen::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("needPin", true)
            startActivity(intent)
            finish()
        } else {
            // Any other status clears the list and shows the no-data block.
            requestInProgress = false
            swipeRefreshLayout.isRefreshing = false
            toggleNoDataBlock(true)
        }
    }

    /**
     * A failed request keeps whatever list is on screen. The block appears only when carItems has
     * fewer than two items. Example: after a normal onCreate the list holds at least the header
     * and footer (size 2), so a start without network still shows the saved cars.
     */
    override fun onFailure(call: Call<String?>, t: Throwable) {
        DebugLog.log("onFailure", javaClass)
        requestInProgress = false
        swipeRefreshLayout.isRefreshing = false
        t.printStackTrace()
        if (carItems.size < 2) {
            toggleNoDataBlock(true)
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
