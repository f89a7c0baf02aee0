/*
 * Shows one geofence zone as two pager tabs, a map and a settings page, and lets the user create
 * it, save it, delete it and bind vehicles and alert actions to it. Every Retrofit call is queued
 * with this activity as its callback, so onResponse sorts the replies by URL substring and HTTP
 * status and passes the results to settingsFragment or closes the screen. geoId, geoTitle,
 * geoPoints and createMode are set from the intent in onCreate and read by the save and bind
 * requests. onCreate must run before any request method, because settingsFragment and apiService
 * are lateinit.
 */
package app.squadron.ui

import app.squadron.util.AppUtils
import app.squadron.util.DebugLog
import app.squadron.analytics.AnalyticsLogger
import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import app.database.AssetReader
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.squadron.dialogs.CarTypes
import app.squadron.handlers.GeofenceFragment
import app.squadron.handlers.GeofenceSettingsFragment
import app.squadron.handlers.GeozoneCancelListener
import app.squadron.handlers.GeozoneConfirmListener
import app.squadron.handlers.GeozoneDialogClickListener
import app.crypto.StringUtils

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.ArraySet
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import app.squadron.App
import app.squadron.Network.request.UpdateNotificationAlertMessageRequest
import app.squadron.isuzu.R

import com.google.android.libraries.maps.model.LatLng
import com.google.android.material.tabs.TabLayout

import java.util.Locale

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.Subject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements Callback<String> so that every call this class enqueues reports back to the same
 * onResponse and onFailure.
 */
class ScreenGeozone : AppCompatActivity(), Callback<String> {
    lateinit var pagerAdapter: GeozonePagerAdapter // the pager adapter, which provides the pages to the view pager widget
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: DisabledViewPager
    lateinit var progressBar: ProgressBar

    /**
     * Filled only by manageGeoNotifications; reading it earlier throws, which is why the delete
     * menu checks vehiclesLoaded first.
     */
    lateinit var vehicleIds: ArrayList<String>
    lateinit var dialogBuilder: AlertDialog.Builder

    lateinit var settingsFragment: GeofenceSettingsFragment
    lateinit var apiService: ApiService
    @JvmField
    var subscription: Disposable? = null
    lateinit var geofenceFragment: GeofenceFragment

    /**
     * Title, server id and polygon of the zone, taken from intent extras; after a create, geoId is
     * replaced by the id the server returns.
     */
    @JvmField
    var geoTitle: String? = null
    @JvmField
    var geoId: String? = null
    @JvmField
    var geoPoints: JSONArray? = null
    /**
     * Keyed by vehicle_id and rebuilt from scratch on each call to handleCarsList; the delete
     * dialog reads names from it.
     */
    @JvmField
    var carsById: MutableMap<String, CarListItem> = HashMap()
    /**
     * True when any of geoName, geoZone or geoID is missing from the intent.
     */
    @JvmField
    var createMode = false
    /**
     * Set as soon as a bindings response arrives, even if parsing it then fails, so the delete
     * dialog never reads an uninitialised vehicleIds.
     */
    @JvmField
    var vehiclesLoaded = false

    /**
     * Sets, so repeated action ids or binding ids from the server collapse into one entry.
     */
    @JvmField
    var actionIds: MutableSet<String> = ArraySet()
    @JvmField
    var geoEntryIds: MutableSet<Int> = ArraySet()
    /**
     * A BehaviorSubject, so a subscriber that arrives late still gets the last vehicle position
     * pushed by handleCarsList.
     */
    @JvmField
    var locationSubject: Subject<LatLng> = BehaviorSubject.create()

    /**
     * Posts a new alert action whose text names this zone; the reply reaches the /Alerts/actions
     * branch of onResponse, which hands action_id to settingsFragment.setAction. Nothing is sent
     * in demo mode or without a device token.
     */
    fun createAction(actionName: String) {
        if (App.demoMode) {
            return
        }
        val apiService2 = ApiClient.getRetrofit(0).create(ApiService::class.java)

        val deviceToken: String? = App.deviceToken
        if (deviceToken == null) {
            return
        }

        DebugLog.logDebug("deviceToken create: $deviceToken", javaClass)

        val settingsManager = SettingsManager(SharedPrefsStorage(App.getAppContext()))
        val currentModel = App.carName
        val currentID = App.carPlate
        // Built from the car name and plate: model "D-Max" and plate "AB123" give "D-Max AB123", a
        // plate alone gives "AB123", and only when both are null is the fixed default label used.
        var actionTitle = ((if (currentModel == null && currentID == null) "Fleetline Android" else "") + (if (currentModel == null) "" else "$currentModel ")
                + if (currentID == null) "" else currentID)
        DebugLog.logDebug("actionTitle: $actionTitle", javaClass)

        val jsonActionObject = JSONObject()
        try {
            jsonActionObject.put("name", actionTitle)
            jsonActionObject.put("action_type_id", 3)
            // The recipient is the stored NUMBER setting, or an empty string when that key is
            // absent.
            if (settingsManager.storage.hasKey("NUMBER")) jsonActionObject.put(
                "message_to",
                settingsManager.storage.getString("NUMBER")
            ) else jsonActionObject.put("message_to", "")
            // For example, actionName "Entry" with geoTitle "Depot" gives "Entry: Depot";
            // sendAlertMessage later rewrites text in the same format.
            jsonActionObject.put("message_text", actionName + ": " + geoTitle)
            jsonActionObject.put("message_to_additional", "")
            jsonActionObject.put("scheduling_time_from", "")
            jsonActionObject.put("scheduling_time_to", "")
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        DebugLog.logDebug("createAction: $jsonActionObject", javaClass)

        val call = apiService2.createAlertAction(jsonActionObject.toString())
        call.enqueue(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_geozone)

        // Built with extra flags, unlike the per-call clients below; in this class it is used only
        // by sendAlertMessage.
        apiService = ApiClient.getRetrofit(0, true, true).create(ApiService::class.java)

        val blockHeader = BlockHeader(this)
        val parentLayout = findViewById<LinearLayout>(R.id.parentLayout)
        // The header goes in at index 0 so it sits above the pager, and the bottom bar is appended
        // after everything else.
        parentLayout!!.addView(blockHeader, 0)
        progressBar = findViewById(R.id.progressBar)
        blockHeader.setBackButton(false)
        parentLayout.addView(BlockBottom(this, 3))

        viewPager = findViewById(R.id.viewPagerTabs)
        tabLayout = findViewById(R.id.tabLayout)

        val intent = intent
        var latitude = 0.0
        var longitude = 0.0
        // These extras are copied into App globals, where handleCarsList and
        // sendGeofenceTransition later read the current vehicle.
        if (intent.hasExtra("vehicleId")) {
            App.vehicleId = intent.getStringExtra("vehicleId")
        }
        if (intent.hasExtra("carType")) {
            App.carType = (intent.getSerializableExtra("carType") as CarTypes.CarType?)
        }
        if (intent.hasExtra("carModel")) {
            App.carModel = intent.getStringExtra("carModel")
        }
        // Edit mode needs all three extras. Otherwise the screen is in create mode: paging is off
        // and the tabs are hidden, so only the map page can be reached.
        if (intent.hasExtra("geoName") && intent.hasExtra("geoZone") && intent.hasExtra("geoID")) {
            geoTitle = intent.getStringExtra("geoName")
            geoId = intent.getStringExtra("geoID")
            Log.i("TEST", "geoTitle: $geoTitle geoID: $geoId")
            try {
                // If this JSON fails to parse, geoPoints stays null and the map fragment gets no
                // geoPoints argument.
                geoPoints = JSONArray(intent.getStringExtra("geoZone"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // A missing extra reads as 0.0, which the check below treats as no coordinates.
            latitude = intent.getDoubleExtra("latitude", 0.0)
            longitude = intent.getDoubleExtra("longitude", 0.0)
            createMode = true
            viewPager.setPagingEnabled(false)
            tabLayout.setVisibility(View.GONE)
            Log.i("TEST", "create mode")
        }

        pagerAdapter = GeozonePagerAdapter(supportFragmentManager)

        // Reuses a fragment the FragmentManager already restored after recreation, so the pager
        // and this activity point to the same instance.
        geofenceFragment = supportFragmentManager.fragments.filterIsInstance<GeofenceFragment>().firstOrNull() ?: GeofenceFragment()
        val bundle = Bundle()
        if (geoPoints != null) bundle.putString("geoPoints", geoPoints.toString())
        // Coordinates are forwarded only when both are non-zero, so the 0.0 defaults from missing
        // extras never reach the map.
        if (latitude != 0.0 && longitude != 0.0) {
            bundle.putDouble("latitude", latitude)
            bundle.putDouble("longitude", longitude)
        }
        geofenceFragment.setArguments(bundle)

        settingsFragment = supportFragmentManager.fragments.filterIsInstance<GeofenceSettingsFragment>().firstOrNull() ?: GeofenceSettingsFragment()
        val zoneTitle: String
        // The header shows geoTitle when editing and the generic geofence string when creating;
        // only the edit case gives the settings fragment a title argument.
        zoneTitle = if (geoTitle != null) {
            val bundleSettings = Bundle()
            bundleSettings.putString("geoTitle", geoTitle)
            settingsFragment.setArguments(bundleSettings)
            geoTitle!!
        } else getResources().getString(R.string.notifications_geo_fence)
        blockHeader.setHeaderText(zoneTitle)

        val titleFragmentGeo: String = getResources().getString(R.string.geofence_area)
        // Add order fixes the tab positions, map at 0 and settings at 1, and both lists must stay
        // the same length because the adapter indexes them by the same position.
        pagerAdapter.fragments.add(geofenceFragment)
        pagerAdapter.titles.add(titleFragmentGeo)
        val titleFragmentSettings: String = getResources().getString(R.string.settings_header)
        pagerAdapter.fragments.add(settingsFragment)
        pagerAdapter.titles.add(titleFragmentSettings)

        viewPager.setAdapter(pagerAdapter)
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * Returns true for every item, so all menu selections are consumed here. The delete dialog
     * appears only once bindings have loaded; otherwise a toast is shown.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.getItemId() == R.id.toolbar_delete) {
            if (vehiclesLoaded) {
                dialogBuilder =
                    AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogCustom))
                dialogBuilder.setTitle(getString(R.string.geofence_delete_title))
                // With vehicleIds ["a","b"] both present in carsById, the message lists lines like
                // "- Name (PLATE)". If "a" is absent, the loop stops, the name count falls short
                // and the count message with 2 is shown. With no vehicles, the plain confirmation
                // is used.
                if (vehicleIds.size > 0) {
                    val vehicleNames: MutableList<String?> = ArrayList<String?>()
                    if (carsById != null) {
                        for (vehicleID in vehicleIds) {
                            if (!carsById.containsKey(vehicleID)) break
                            val car = carsById[vehicleID]
                            vehicleNames.add(
                                "- " + car!!.carName
                                        + (if ((!car.carNumber.isNullOrEmpty()))
                                    " (" + car.carNumber + ")"
                                else "")
                            )
                        }
                    }
                    if (vehicleNames.size == vehicleIds.size) {
                        val vehiclesList = vehicleNames.joinToString("\n")
                        dialogBuilder.setMessage(getString(R.string.delete_geozone_confirm) + vehiclesList)
                    } else dialogBuilder.setMessage(
                        getString(
                            R.string.geofence_delete_zones_count,
                            vehicleIds.size
                        )
                    )
                } else dialogBuilder.setMessage(getString(R.string.geofence_delete_confirm))
                // The confirm, cancel and dismiss listeners each receive this activity; what they
                // do is decided in their own classes.
                dialogBuilder.setPositiveButton(
                    getResources().getString(R.string.button_confirm),
                    GeozoneConfirmListener(this)
                )
                dialogBuilder.setNegativeButton(
                    getResources().getString(R.string.button_cancel),
                    GeozoneDialogClickListener(this)
                )
                dialogBuilder.setCancelable(true)
                dialogBuilder.setOnCancelListener(GeozoneCancelListener(this))
                dialogBuilder.show()
            } else AppUtils.showToast(this, getString(R.string.something_gone_wrong))
        }
        return true
    }

    /**
     * Checks the branches in order, and the first URL substring that matches wins. The more
     * specific paths come before "/api/Geofencing", which would also match any URL that contains
     * it.
     */
    override fun onResponse(call: Call<String?>, response: Response<String?>) {
        DebugLog.logDebug(response.code().toString(), javaClass)
        DebugLog.logDebug(response.message(), javaClass)
        DebugLog.logDebug(response.raw().toString(), javaClass)
        DebugLog.logDebug(response.body(), javaClass)
        when (response.code()) {
            200 -> {
                if (response.raw().request().url().toString().contains("/cars/states")) {
                    if (response.body() == null) return
                    try {
                        handleCarsList(JSONArray(response.body()))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (response.raw().request().url().toString().contains("BindVehicle/All")) {
                    if (response.body() == null) return
                    manageGeoNotifications(response.body())
                } else if (response.raw().request().url().toString().contains("/Alerts/actions")) {
                    if (response.body() == null) return
                    // An empty body from the actions endpoint is treated as a completed delete, so
                    // the settings page clears its action.
                    if (response.body()!!.length == 0) {
                        settingsFragment.statusActionDelete()
                    } else {
                        manageActionsJSON(response.body())
                    }
                } else if (response.raw().request().url().toString().contains("Geofencing/BindVehicle")) {
                    if (response.body() == null) return
                    manageGeoEntryJSON(response.body())
                } else if (response.raw().request().url().toString().contains("/api/Geofencing")) {
                    // After a create, the new id is stored and the settings selection reset, and
                    // the screen stays open so bindings can be made against that id.
                    if (createMode) {
                        try {
                            val responseJSON = JSONObject(response.body())
                            if (!responseJSON.isNull("id")) {
                                geoId = responseJSON.getString("id")
                                settingsFragment.resetSelection()
                            }
                            return
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return
                        }
                    }
                    // Reached after saving an existing zone: a toast confirms it, and the screen
                    // then closes.
                    val toast = Toast.makeText(
                        this,
                        getResources().getString(R.string.geofence_save_success),
                        Toast.LENGTH_SHORT
                    )
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                    // If the zone has bound actions, the message of each checked row, settings
                    // items 1 and 2, is rewritten with the current title. This only happens when
                    // the fragment is still attached to this same activity.
                    if (!actionIds.isEmpty()) {
                        val settings = settingsFragment
                        val startItem = settings.items[1]
                        val finishItem = settings.items[2]
                        val activity = settings.activity as ScreenGeozone?
                        if (activity != null && activity.settingsFragment === settings) {
                            if (startItem.checked) {
                                activity.sendAlertMessage(startItem.zoneId, startItem.name)
                            }
                            if (finishItem.checked) {
                                activity.sendAlertMessage(finishItem.zoneId, finishItem.name)
                            }
                        }
                    }
                    finish()
                }
            }
            // A 204 on a binding URL means an unbind; the entry is cleared only when there is no
            // body, and the screen stays open. Any other 204 closes the screen.
            204 -> {
                if (response.raw().request().url().toString().contains("Geofencing/BindVehicle")) {
                    if (response.body() == null) settingsFragment.statusGeoEntryDelete()
                    return
                }
                finish()
            }
            // A 500 shows a server-error toast; every other status is only logged.
            500 -> {
                val toast = Toast.makeText(this, getString(R.string.server_side_error), Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            else -> Log.e("TEST", "ERROR!")
        }
    }

    /**
     * A failed request is only printed, and no UI state is changed.
     */
    override fun onFailure(call: Call<String?>, e: Throwable) {
        e.printStackTrace()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.navigation_toolbar, menu)
        // The delete item is shown only when editing an existing zone.
        if (!createMode) menu.findItem(R.id.toolbar_delete).setVisible(true)
        return true
    }

    public override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Rewrites an action's message text as "title: geoTitle", for example "Exit: Depot". It runs
     * on the RxJava io scheduler without keeping the Disposable; the result is ignored and errors
     * are printed.
     */
    fun sendAlertMessage(actionId: String?, actionTitle: String?) {
        if (App.demoMode) return
        val putNotificationBody = UpdateNotificationAlertMessageRequest("$actionTitle: $geoTitle")
        val getAction = apiService.updateAlertAction(actionId, putNotificationBody)
        getAction.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .subscribe({ }) { obj: Throwable -> obj.printStackTrace() }
    }

    /**
     * Rebuilds carsById from the vehicle-states array and pushes the current vehicle's last known
     * position to locationSubject. Cars without vehicle_id or options are skipped.
     */
    fun handleCarsList(jsonArray: JSONArray) {
        var manufacturer: String?
        var model: String?
        DebugLog.logDebug("manageCarsJSON " + jsonArray.toString(), javaClass)

        carsById.clear()
        try {
            for (i in 0 until jsonArray.length()) {
                val currentCar = jsonArray.getJSONObject(i)
                if ((currentCar.isNull("vehicle_id") || currentCar.isNull("options"))) {
                    continue
                }

                val currentCarItem = CarListItem(currentCar.getString("vehicle_id"))

                if (currentCarItem.vehicleID == App.vehicleId) {
                    if (!currentCar.isNull("vehicle_last_state")) {
                        val currentState = currentCar.getJSONObject("vehicle_last_state")
                        if (!currentState.isNull("latitude") && !currentState.isNull("longitude")) locationSubject.onNext(
                            LatLng(currentState.getDouble("latitude"), currentState.getDouble("longitude"))
                        )
                    }
                }

                // The top-level manufacturer and model are only defaults; matching rows in options
                // override them, and a later row wins over an earlier one.
                manufacturer = if (currentCar.has("manufacturer") && !currentCar.isNull("manufacturer")) currentCar.getString("manufacturer") else null
                model = if (currentCar.has("model") && !currentCar.isNull("model")) currentCar.getString("model") else null

                val options = currentCar.getJSONArray("options")
                for (k in 0 until options.length()) {
                    val optionRow: JSONObject = options.getJSONObject(k)
                    if ((optionRow.isNull("jsonVarName") || optionRow.isNull("attrValue"))) continue

                    val jsonVarName: String = optionRow.getString("jsonVarName")
                    val attrValue: String = optionRow.getString("attrValue")
                    if (jsonVarName == "manufacturer") {
                        currentCar.put("manufacturer", attrValue)
                        manufacturer = attrValue
                    } else if (jsonVarName == "model") {
                        currentCar.put("model", attrValue)
                        model = attrValue
                    }
                }

                // A car is dropped when both fields are empty. If only the model is known, it also
                // fills in for the manufacturer, so model M becomes carName "M M" after
                // normalisation.
                if (StringUtils.isNullOrEmpty(manufacturer) && StringUtils.isNullOrEmpty(model)) continue
                model = AssetReader.normalizeModel(model)
                if (manufacturer == null) manufacturer = model
                // Cars whose model is not allowed are left out, so the delete dialog falls back to
                // the count message for any zone bound to them.
                if (!AppUtils.isModelAllowed(this@ScreenGeozone, "$manufacturer $model")) continue
                currentCarItem.carName = "$manufacturer $model"

                // The plate is formatted and then upper-cased with the device's default locale.
                if (!currentCar.isNull("plate_number")) currentCarItem.carNumber =
                    AssetReader.formatPlateNumber(currentCar.getString("plate_number")).uppercase(
                        Locale.getDefault()
                    )
                // One entry per vehicle id; a later duplicate in the array replaces the earlier
                // one.
                carsById[currentCarItem.vehicleID!!] = currentCarItem
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a toast in demo mode and ignores a null id; otherwise the delete reply is handled by
     * onResponse.
     */
    fun deleteAction(actionId: String?) {
        if (App.demoMode) {
            AppUtils.showToast(this, getString(R.string.demo_func_unavailable))
            return
        }
        if (actionId == null) return
        val call: Call<String> = ApiClient.getRetrofit(0).create(ApiService::class.java).deleteAlertAction(actionId)
        call.enqueue(this)
    }

    fun deleteGeoEntry(geoEntryId: Int) {
        if (App.demoMode) return
        // -1 is the value manageGeoEntryJSON starts from when no id was parsed, so it is never
        // sent.
        if (geoEntryId == -1) return
        val apiService = ApiClient.getRetrofit(0).create(ApiService::class.java)
        val call = apiService.unbindGeofenceVehicle(geoEntryId)
        call.enqueue(this)
    }

    /**
     * Creates the zone when in createMode or when there is no id yet, and otherwise updates geoId.
     * With org.json, putting a null title or null points removes that key from the body.
     */
    fun saveGeofence() { // creates / updates existing
        if (App.demoMode) {
            AppUtils.showToast(this, getString(R.string.demo_func_unavailable))
            return
        }

        val jsonGeoObject = JSONObject()
        try {
            jsonGeoObject.put("geofence_title", geoTitle)
            jsonGeoObject.put("geofence_points", geoPoints)
            jsonGeoObject.put("geofence_description", "")
            jsonGeoObject.put("geofence_zone_type", 3)
            jsonGeoObject.put("is_active", true)
            jsonGeoObject.put("zone_radius_width", 0)
            jsonGeoObject.put("custom_filter", "")
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        Log.i("TEST", jsonGeoObject.toString())

        val apiService = ApiClient.getRetrofit(0).create(ApiService::class.java)
        val call =
            if ((createMode || geoId == null)) apiService.createGeofence(jsonGeoObject.toString()) else apiService.updateGeofence(
                geoId!!, jsonGeoObject.toString()
            )
        call.enqueue(this)
    }

    /**
     * A reply without a readable action_id leaves the settings page unchanged.
     */
    private fun manageActionsJSON(respString: String?) {
        DebugLog.logDebug("manageActionsJSON $respString", javaClass)
        var actionId: String? = null
        try {
            actionId = JSONObject(respString).getString("action_id")
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        settingsFragment.setAction(actionId)
    }

    /**
     * The binding id is read as an int; on failure setGeoEntry is never called.
     */
    private fun manageGeoEntryJSON(respString: String?) {
        DebugLog.logDebug("manageGeoEntryJSON", javaClass)
        var geoEntryId = -1
        try {
            geoEntryId = JSONObject(respString).getInt("id")
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        settingsFragment.setGeoEntry(geoEntryId)
    }

    /**
     * Binds App.vehicleId to this zone with the given action and transition type, using a fixed
     * duration_time of 10. A reply whose URL matches Geofencing/BindVehicle passes its id to
     * setGeoEntry.
     */
    fun sendGeofenceTransition(actionId: String?, transitionType: Int) {
        if (App.demoMode) return
        val jsonObjectAction = JSONObject()
        try {
            jsonObjectAction.put("vehicle_id", App.vehicleId)
            jsonObjectAction.put("geofence_def_id", geoId)
            jsonObjectAction.put("action_id", actionId)
            jsonObjectAction.put("transition_type", transitionType)
            jsonObjectAction.put("duration_time", 10)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        Log.i("TEST", jsonObjectAction.toString())
        val apiService = ApiClient.getRetrofit(0).create(ApiService::class.java)
        val call = apiService.bindVehicleToGeofence(jsonObjectAction.toString())
        call.enqueue(this)
    }

    /**
     * Collects this zone's bindings from the "data" array. Item 4 of the settings page is set to
     * false on both the success path and the parse-failure path.
     */
    private fun manageGeoNotifications(respString: String?) {
        DebugLog.logDebug("manageGeoNotifications", javaClass)
        vehiclesLoaded = true
        if (!::vehicleIds.isInitialized) vehicleIds = ArrayList()
        val array: JSONArray
        try {
            val allInfo = JSONObject(respString)
            array = allInfo.getJSONArray("data")
        } catch (e: Exception) {
            e.printStackTrace()
            settingsFragment.updateItemState(4, false)
            return
        }

        if (array.length() == 0) DebugLog.logDebug("Empty notifications", javaClass) else {
            try {
                for (i in 0 until array.length()) {
                    val data = array.getJSONObject(i)
                    // Rows missing any key field are skipped, and a null geoId skips every row.
                    if ((data.isNull("geofence_def_id") || data.isNull("action_id") || data.isNull("transition_type") || geoId == null)) continue
                    val vehicleId = data.getString("vehicle_id")
                    if (data.getString("geofence_def_id") == geoId) {
                        DebugLog.logDebug("vehicle_id $vehicleId", javaClass)
                        // vehicleIds is a list, so duplicates are filtered by hand;
                        // vehicleIds.size is the count shown in the delete dialog.
                        if (!vehicleIds.contains(vehicleId)) vehicleIds.add(vehicleId)
                        actionIds.add(data.getString("action_id"))
                        geoEntryIds.add(data.getInt("id"))
                        // Only the binding for the current vehicle is pushed into the settings
                        // switches.
                        if (App.vehicleId == vehicleId) {
                            val transitionType = data.getInt("transition_type")
                            settingsFragment.setGeoVehicle(
                                transitionType,
                                data.getString("action_id"),
                                data.getInt("id")
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // An error in one row stops the loop, and the bindings collected so far are kept.
                e.printStackTrace()
            }
            DebugLog.logDebug("setSwitcherLoading false", javaClass)
        }

        settingsFragment.updateItemState(4, false)
    }

    public override fun onResume() {
        super.onResume()
        AnalyticsLogger.logScreen("GeoFenceSettings", javaClass.getSimpleName())
    }

    /**
     * Serves the pre-built fragment instances in list order instead of creating new ones, so the
     * page count is simply the list size.
     */
    inner class GeozonePagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        @JvmField
        val fragments: MutableList<Fragment> = ArrayList<Fragment>()
        @JvmField
        val titles: MutableList<String> = ArrayList<String>()

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
