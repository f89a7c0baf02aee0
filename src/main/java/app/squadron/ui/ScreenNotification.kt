/*
 * Shows the vehicle's notification settings as a list and keeps its switches in sync with an alert
 * server through a chain of callbacks. On start it gets the push token and registers the device
 * when the token differs from the stored one. It then fills the list and asks for templates,
 * rules, actions and vehicle-to-rule links, one request at a time. Every response arrives in one
 * onResponse, which picks a branch by a piece of the request URL and by getCurrentState, derived
 * from the items' state fields. Turning a template switch on or off sets that field, and the
 * chained responses set it back to 0 when done.
 */
package app.squadron.ui

import app.squadron.handlers.InsuranceItem
import app.squadron.handlers.GeofenceNotifier
import app.squadron.handlers.TouchProfileAdapter
import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import app.squadron.api.BusEvent
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.squadron.util.AppUtils
import app.squadron.util.DebugLog
import app.squadron.dialogs.CarTypes
import app.squadron.dialogs.GeofenceIdMapper
import app.squadron.dialogs.GeofenceLoader
import app.squadron.analytics.AnalyticsLogger

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.squadron.App
import app.squadron.isuzu.R

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import org.json.JSONArray
import org.json.JSONObject

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The class is its own Retrofit callback, swipe refresh listener and adapter listener, so every
 * enqueue(this) in the class comes back to the single onResponse/onFailure pair below.
 */
class ScreenNotification : AppCompatActivity(), TouchProfileAdapter.ItemEventListener, Callback<String>, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds the empty-list placeholder while it is shown; null means it is not attached, which
     * showNoData uses to add it once and remove it once.
     */
    var noDataBlock: NoDataBlock? = null
    lateinit var adapter: TouchProfileAdapter
    lateinit var swipeRefresh: SwipeRefreshLayout
    /**
     * The same list object is handed to the adapter in onCreate, so code here changes it in place
     * and must call notifyDataSetChanged afterwards for the screen to follow.
     */
    var items = ArrayList<InsuranceItem>()
    /**
     * Ids of SMS actions the server returned, filled in the /actions branches; a vehicle-to-rule
     * link only switches an item on when its action_id is in this list.
     */
    val actionIds = ArrayList<String>()
    /**
     * Starts as EmptyDisposable.INSTANCE, whose isDisposed() is true, so the first onResume
     * subscribes; onPause disposes it, so each later resume subscribes again.
     */
    var disposable: Disposable = EmptyDisposable.INSTANCE

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(R.layout.activity_notification)
        DebugLog.logDebug("App.vehicleID: " + App.vehicleId, this.javaClass)
        swipeRefresh = findViewById(R.id.swipeRefreshLayout)
        // Swipe refresh is turned off here and onRefresh only logs; the control is still used to
        // clear the spinner on errors.
        swipeRefresh.isEnabled = false
        swipeRefresh.setOnRefreshListener(this)

        val parentLayout = findViewById(R.id.parentLayout) as LinearLayout
        val headerView = BlockHeader(this)
        parentLayout.addView(headerView, 0)

        val headerText = resources.getString(R.string.tab_notifications)
        // The subtitle is "name (plate)" only when the plate is non-null and non-empty, e.g.
        // carName "Truck" and plate "A1" give "Truck (A1)"; otherwise it is carName alone, which
        // may be null.
        val subtitleText: String? = if (App.carPlate != null && !App.carPlate!!.isEmpty()) {
            App.carName + " (" + App.carPlate + ")"
        } else App.carName

        headerView.setTitleAndSubtitle(headerText, subtitleText)
        headerView.setBackButton(false)

        parentLayout.addView(BlockBottom(this, 3))

        val recyclerView = findViewById<RecyclerView>(R.id.recycleView)
        adapter = TouchProfileAdapter(this, recyclerView, items, this)

        // The list stays invisible until items exist: either the demo block below or populateItems
        // makes it visible.
        recyclerView.visibility = View.INVISIBLE
        recyclerView.addOnItemTouchListener(adapter)
        recyclerView.adapter = adapter

        val llm = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = llm

        // Outside demo mode the items come from the server chain started by registerDevice; in
        // demo mode a fixed local list is shown and nothing is requested.
        if (!App.demoMode) {
            registerDevice()
        } else {
            items.add(InsuranceItem(resources.getString(R.string.notifications_connection), 1))
            items.add(InsuranceItem(resources.getString(R.string.notifications_lost_signal), 2))
            items.add(InsuranceItem(resources.getString(R.string.notifications_tcu_lost_signal), 2))
            items.add(InsuranceItem(resources.getString(R.string.notifications_movement), 1))
            items.add(InsuranceItem(resources.getString(R.string.notifications_speeding), 4))
            items.add(InsuranceItem(resources.getString(R.string.notifications_geo_fence)))
            items.add(InsuranceItem(resources.getString(R.string.notifications_engine), 1))
            items.add(InsuranceItem(resources.getString(R.string.notifications_engine_start), 2))
            items.add(InsuranceItem(resources.getString(R.string.notifications_remote_engine), 2))

            adapter.notifyDataSetChanged()
            findViewById<View>(R.id.recycleView).visibility = View.VISIBLE
        }
    }

    /**
     * Subscribes to the event bus only while the screen is resumed, since onPause unregisters; the
     * isRegistered check keeps a second register call from happening.
     */
    override fun onResume() {
        DebugLog.logDebug("onResume", this.javaClass)
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        // The geofence request chain runs on the IO scheduler and delivers on the main thread to
        // GeofenceNotifier; errors are only printed.
        if (disposable.isDisposed()) {
            val vehicleId = App.vehicleId
            val apiService = ApiClient.getRetrofit(0, true, true)
                    .create(ApiService::class.java)
            disposable = apiService
                    .getCarGeofences(vehicleId)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .flatMap(GeofenceLoader(apiService))
                    .map(GeofenceIdMapper)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(GeofenceNotifier(this), Throwable::printStackTrace)
        }
        super.onResume()
        AnalyticsLogger.logScreen("NotificationSetting", javaClass.simpleName)
    }

    /**
     * position indexes items directly, so the adapter must show items in the same order as the
     * list.
     */
    override fun onItemClick(view: View, position: Int) {
        val item = items[position]
        DebugLog.logDebug("ITEM: " + item.extraInfo + " " + item.templateId + " " + item.zoneId, this.javaClass)
        DebugLog.logDebug("ITEM: " + item.name + " " + item.type, this.javaClass)

        // Type 1 items are headers in both lists and do nothing when clicked.
        if (item.type == 1)
            return

        var intent: Intent? = null

        // Items are told apart by comparing their names to string resources, so a renamed string
        // or a duplicated name changes which screen opens.
        if (resources.getString(R.string.notifications_geo_fence) == item.name) {
            intent = Intent(this, ScreenGeofence::class.java)
            //интент с данными передается на экран Геозон
            intent.putExtra("vehicleId", App.vehicleId)
            intent.putExtra("carType", App.carType)
            intent.putExtra("carModel", App.carModel)
        } else if (resources.getString(R.string.notifications_speeding) == item.name) {
            intent = Intent(this, ScreenSpeeding::class.java)
        } else if (resources.getString(R.string.notifications_impact_sensetivity) == item.name) {
            intent = Intent(this, ScreenImpact::class.java)
        } else if (resources.getString(R.string.notifications_refuelling) == item.name) {
            intent = Intent(this, ScreenRefuelling::class.java)
        } else if (resources.getString(R.string.notifications_fuel_drain) == item.name) {
            intent = Intent(this, ScreenFuelDrain::class.java)
        } else {

            // Every remaining item, including one not matched by name above, reaches this branch;
            // only type 2 items do anything further.
            DebugLog.logDebug("switchers: " + getCurrentState() + " " + item.type + " " + item.checked, this.javaClass)
            DebugLog.logDebug("switchers: " + item.checked + " " + item.zoneId + " " + item.extraInfo, this.javaClass)

            // идет загрузка шаблонов, правил, экшенов, связей - нельзя трогать
            if (getCurrentState() != defaultState)
                // A non-zero state means a load or a switch change is still waiting for server
                // replies; a second change now would mix up the state-driven branches in
                // onResponse.
                return

            // демо-режим: переключение шаблонов недоступно
            if (App.demoMode && item.type == 2) {
                // The notifyDataSetChanged below redraws the switch so it shows the item's
                // unchanged checked value.
                AppUtils.showToast(this, getString(R.string.demo_func_unavailable))
                adapter.notifyDataSetChanged()
                return
            }

            // шаблоны, создаем подписки, удаляем при выключении
            if (item.type == 2) {

                //если переключатель включен
                if (item.checked) {

                    // Turning off needs the action id in zoneId; if it is null the item keeps its
                    // state and nothing is sent.
                    if (item.zoneId != null) {
                        //выключить переключатель
                        item.state = 2
                        // radius holds the vehicle-to-rule link id set by the /vehicleToRules
                        // branches; -1 means no link was recorded, so no delete is sent for it.
                        val vtRule = item.radius
                        if (vtRule != -1) {
                            //удаляем правило-авто-экшн
                            val apiService = ApiClient.getRetrofit(0).create(ApiService::class.java)
                            // The two deletes run in parallel. Only the /actions reply is handled
                            // for state 2, where the first item with state 2 goes back to 0 and
                            // unchecked; the link delete reply finds no matching branch.
                            apiService.deleteVehicleToRule(vtRule).enqueue(this)
                        }

                        if (item.zoneId != null) {
                            // This repeats the null check above, and the elvis return leaves
                            // onClick without the final notifyDataSetChanged if zoneId were null.
                            val alertAction = item.zoneId ?: return
                            //удаляем экшн-смс-кому
                            val apiService = ApiClient.getRetrofit(0).create(ApiService::class.java)
                            // Turning on with state 3 drives three replies in order: rule (only
                            // when extraInfo is null), then action, then vehicle-to-rule link;
                            // each is matched in onResponse by its URL and the state 3.
                            apiService.deleteAlertAction(alertAction).enqueue(this)
                        }
                    }
                } else {

                    //включить переключатель
                    item.state = 3

                    //для шаблонов без правил - создаем правило, затем экшн, затем виртуальную связь экшен-правило
                    if (item.extraInfo == null) {
                        //создать правило с выбранным шаблоном без полей
                        val templateId = item.templateId
                        // A new rule takes the item name as both its name and description and
                        // sends an empty fields array; its reply is read by the /rules branch with
                        // state 3.
                        val actionText = item.name

                        val apiService = ApiClient.getRetrofit(0).create(ApiService::class.java)
                        val jsonObject: JSONObject
                        try {
                            jsonObject = JSONObject()
                            jsonObject.put("template_id", templateId)
                            jsonObject.put("name", actionText)
                            jsonObject.put("description", actionText)
                            jsonObject.put("fields", JSONArray())

                        } catch (e: Exception) {
                            e.printStackTrace()
                            showError()
                            adapter.notifyDataSetChanged()
                            return
                        }
                        // The body is the JSON text of the object, not a JSON object type, since
                        // the service calls take strings.
                        apiService.createAlertRule(jsonObject.toString()).enqueue(this@ScreenNotification)
                    } else {
                        // extraInfo already holds a rule id, so the rule step is skipped and only
                        // the action and the link are created.
                        createAction(item.name)
                    }
                }
                // Redraws after the state change so the switch shows the pending value at once.
                adapter.notifyDataSetChanged()
            }
            return
        }
        // Reached only by the five named items; intent is non-null on this path because every
        // other branch returned.
        startActivity(intent)
    }

    /**
     * Creates an SMS action for the item now in state 3; its reply goes to the /actions branch,
     * which links it to the item's rule.
     */
    fun createAction(messageText: String) {

        //создание правила выше получило ответ с созданным ид правила
        //создаем экшн, передаем его в подписку с правилом

        DebugLog.logDebug("createAction: " + App.deviceToken, this.javaClass)
        val apiService = ApiClient.getRetrofit(0).create(ApiService::class.java)

        // Without a push token no action is sent; the first item with state 3 is reset to 0 so
        // later clicks are not blocked by getCurrentState. A rule id already stored in extraInfo
        // stays.
        if (App.deviceToken == null) {
            for (geofenceItem in items) {
                if (geofenceItem.state == 3) {
                    geofenceItem.state = 0
                    adapter.notifyDataSetChanged()
                    break
                }
            }
            return
        }

        DebugLog.logDebug("deviceToken create: " + App.deviceToken, this.javaClass)

        // The SMS recipient is read from the stored "NUMBER" key; when the key is missing an empty
        // recipient is sent.
        val sharedPrefs = SharedPrefsStorage(App.getAppContext())
        val sm = SettingsManager(sharedPrefs)

        // The action name joins name and plate, e.g. "Truck" and "A1" give "Truck A1", name only
        // gives "Truck " with a trailing space, plate only gives "A1", and a fixed text is used
        // when both are null.
        val actionTitle: String = if (App.carName == null && App.carPlate == null) {
            "Telematics Android"
        } else {
            (if (App.carName == null) "" else App.carName!! + " ") + (if (App.carPlate == null) "" else App.carPlate)
        }

        DebugLog.logDebug("actionTitle: $actionTitle", this.javaClass)

        val jsonGeofence: JSONObject
        try {
            jsonGeofence = JSONObject()
            jsonGeofence.put("name", actionTitle)
            //SMS
            jsonGeofence.put("action_type_id", 3)
            if (sm.storage.hasKey("NUMBER")) {
                jsonGeofence.put("message_to", sm.storage.getString("NUMBER"))
            } else {
                jsonGeofence.put("message_to", "")
            }

            jsonGeofence.put("message_text", messageText)
            jsonGeofence.put("message_to_additional", "")
            jsonGeofence.put("scheduling_time_from", "")
            jsonGeofence.put("scheduling_time_to", "")
        } catch (e: Exception) {
            e.printStackTrace()
            showError()
            return
        }

        DebugLog.logDebug("createAction: " + jsonGeofence.toString(2), this.javaClass)

        // The reply comes to onResponse with the URL containing /actions while an item has state
        // 3.
        apiService.createAlertAction(jsonGeofence.toString()).enqueue(this)
    }


    /**
     * finish() after super.onBackPressed() closes this screen even when the default back handling
     * would not.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * onPause has already unregistered by this point, so this is a second unregister call.
     */
    override fun onDestroy() {
        DebugLog.logDebug("onDestroy", this.javaClass)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onItemLongPress(view: View, position: Int) {
        DebugLog.logDebug("onLongItemClick  $position", this.javaClass)
    }

    /**
     * Disposing here cancels an unfinished geofence request and marks the disposable so onResume
     * starts a new one.
     */
    override fun onPause() {
        DebugLog.logDebug("onPause", this.javaClass)
        EventBus.getDefault().unregister(this)
        disposable.dispose()
        super.onPause()
    }

    override fun onRefresh() {
        DebugLog.logDebug("onRefresh: ", this.javaClass)
    }

    //метод вызывается когда девайс уже зарегистрирован
    fun populateItems() {
        // Appends the server-mode base list without clearing it, so items already in the list stay
        // and a second call adds the rows again; the type 4 rows open their own screens and gain
        // template ids in applyTemplates.
        items.add(InsuranceItem(resources.getString(R.string.notifications_connection), 1))
        items.add(InsuranceItem(resources.getString(R.string.notifications_movement), 1))
        items.add(InsuranceItem(getString(R.string.notifications_speeding), 4))
        items.add(InsuranceItem(getString(R.string.notifications_impact_sensetivity), 4))
        items.add(InsuranceItem(getString(R.string.notifications_refuelling), 4))
        items.add(InsuranceItem(getString(R.string.notifications_fuel_drain), 4))
        items.add(InsuranceItem(getString(R.string.notifications_geo_fence), 4, 1))
        items.add(InsuranceItem(resources.getString(R.string.notifications_engine), 1))

        // The launching intent may carry values from a notification tap; vehicleId and carType are
        // copied into the shared App fields.
        val intent = intent
        if (intent != null) {
            DebugLog.logDebug("Return from notification", this.javaClass)

            if (intent.hasExtra("vehicleId")) {
                App.vehicleId = intent.getStringExtra("vehicleId")
            }
            if (intent.hasExtra("carType")) {
                App.carType = intent.getSerializableExtra("carType") as CarTypes.CarType?
            }
            // switchType picks the row whose checked flag is set: 1 is refuelling, 2 is fuel
            // drain, 3 is speeding; any other value, or a missing name match, changes nothing.
            if (intent.hasExtra("switchType") && intent.hasExtra("switchValue")) {
                val switchValue = intent.getBooleanExtra("switchValue", false)
                DebugLog.logDebug("switchValue: $switchValue", this.javaClass)
                var itemName: String? = null
                when (intent.getIntExtra("switchType", 0)) {
                    1 -> itemName = resources.getString(R.string.notifications_refuelling)
                    2 -> itemName = resources.getString(R.string.notifications_fuel_drain)
                    3 -> itemName = resources.getString(R.string.notifications_speeding)
                }
                if (itemName != null) {
                    for (i in items.indices) {
                        val item = items[i]
                        if (item.name == itemName) {
                            item.checked = switchValue
                            break
                        }
                    }
                }
            }
        }
        // This first display happens before templates arrive; later steps redraw as they fill in
        // ids and states.
        adapter.notifyDataSetChanged()
        findViewById<View>(R.id.recycleView).visibility = View.VISIBLE
    }

    /**
     * Asks for all alert templates; the reply is handled by the /templates branch, which calls
     * applyTemplates.
     */
    fun fetchTemplates() {
        val apiService = ApiClient.getRetrofit(0).create(ApiService::class.java)
        val templateObservable = apiService.getAlertTemplates()
        templateObservable.enqueue(this)
    }

    /**
     * Despite the name this requests the vehicle-to-rule links; it is called after the /actions
     * list is parsed.
     */
    fun fetchRules() {
        val apiService = ApiClient.getRetrofit(0).create(ApiService::class.java)
        //-все виртуальные связи
        val vehicleToRuleObservable = apiService.getVehicleToRules()
        vehicleToRuleObservable.enqueue(this)
    }

    /**
     * Despite the name this requests the alert actions; it is called after the rules list is
     * parsed.
     */
    fun fetchVehicleToRules() {
        //все экшены!
        val apiService = ApiClient.getRetrofit(0).create(ApiService::class.java)
        val actionObservable = apiService.getAlertActions()
        actionObservable.enqueue(this)
    }

    /**
     * Adds switch rows for some template type ids and gives template ids to existing rows for
     * others, then marks every row with a template id as loading (state 1) and requests the rules.
     */
    fun applyTemplates(jsonTemplates: JSONArray) {
        DebugLog.logDebug("manageJSON", this.javaClass)

        //jsonTemplates.length() у нас весь массив шаблонов пришедших
        try {
            for (i in 0 until jsonTemplates.length()) {
                val jsonAction = jsonTemplates.getJSONObject(i)

                // A missing type_id or template_id throws; the catch clears the list through
                // showError and the rules are never requested.
                val typeId = jsonAction.getInt("type_id")

                // Only type ids 1, 2, 9 and 22 set actionText and so create a new type 2 row; 4,
                // 6, 17 and 18 only set templateId on an existing row, and any other id is
                // skipped.
                var actionText: String? = null
                var anchorText = resources.getString(R.string.notifications_engine)
                when (typeId) {
                    1 -> {
                        actionText = resources.getString(R.string.notifications_engine_start)
                        anchorText = resources.getString(R.string.notifications_engine)
                    }
                    2 -> {
                        actionText = resources.getString(R.string.notifications_remote_engine)
                        anchorText = resources.getString(R.string.notifications_engine)
                    }
                    // Each of these finds the first row with the matching name; if none exists the
                    // template is ignored.
                    18 -> {
                        for (item in items) {

                            if (item.name == resources.getString(R.string.notifications_refuelling)) {
                                item.templateId = jsonAction.getString("template_id")
                                DebugLog.logDebug("item.templateID notifications_refuelling" + item.templateId, this.javaClass)
                                break
                            }
                        }
                    }
                    17 -> {
                        for (item in items) {
                            if (item.name == resources.getString(R.string.notifications_fuel_drain)) {
                                item.templateId = jsonAction.getString("template_id")
                                break
                            }
                        }
                    }
                    4 -> {
                        for (item in items) {
                            if (item.name == resources.getString(R.string.notifications_speeding)) {
                                item.templateId = jsonAction.getString("template_id")
                                break
                            }
                        }
                    }
                    6 -> {
                        for (item in items) {
                            if (item.name == resources.getString(R.string.notifications_impact_sensetivity)) {
                                item.templateId = jsonAction.getString("template_id")
                                break
                            }
                        }
                    }
                    9 -> {
                        actionText = resources.getString(R.string.notifications_lost_signal)
                        anchorText = resources.getString(R.string.notifications_connection)
                    }
                    22 -> {
                        actionText = resources.getString(R.string.notifications_tcu_lost_signal)
                        anchorText = resources.getString(R.string.notifications_connection)
                    }
                }
                // Templates that only tagged an existing row, or were of an unknown type, end
                // their loop pass here.
                if (actionText == null) continue

                val item = InsuranceItem(actionText, 2)
                item.templateId = jsonAction.getString("template_id")

                // вставляем сразу после пункта-якоря, а если его нет - в начало списка
                var insertPosition = 0
                // The new row goes right after its anchor row, or at index 0 when none is found.
                // With connection at index 0, type 9 inserts lost signal at 1, then type 22 also
                // inserts at 1, so the later template ends up above the earlier one.
                for (j in items.indices) {
                    if (items[j].name == anchorText) {
                        insertPosition = j + 1
                        break
                    }
                }
                items.add(insertPosition, item)
            }
        } catch (e: Exception) {
            // Rows added before the error are not kept, since showError clears the whole list.
            e.printStackTrace()
            showError()
            return
        }
        adapter.notifyDataSetChanged()

        // State 1 is what makes getCurrentState return 1, which routes the following /rules,
        // /actions and /vehicleToRules replies into their list-loading branches.
        for (item in items) {
            if (item.templateId != null)
                item.state = 1
        }

        adapter.notifyDataSetChanged()
        // The rules reply goes to the /rules branch; with state 1 it takes the list branch.
        ApiClient.getRetrofit(0).create(ApiService::class.java).getAlertRules().enqueue(this)
    }

    /**
     * Derives the screen state from the rows: the first row in list order with state 3 or 2
     * decides at once, otherwise 1 if any row has state 1, otherwise 0. For example, states
     * [0,1,2] give 2 and [1,0,0] give 1.
     */
    fun getCurrentState(): Int {
        var maxState = 0
        for (item in items) {
            if (item.state == 3) {
                //включаем экшн
                return 3
            }
            if (item.state == 2) {
                //выключаем экшн
                return 2
            }
            if (item.state == 1) {
                //получение данных о наличии связи, наличии экшнов
                maxState = 1
            }
        }

        DebugLog.logDebug("getCurrentState " + maxState, this.javaClass)
        return maxState
    }

    /**
     * All server replies come here and are told apart by a piece of the request URL in the raw
     * response text, checked in a fixed order, together with the state from getCurrentState taken
     * before any branch changes it.
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {

        Log.i("TEST", response.code().toString())
        Log.i("TEST", response.message())
        Log.i("TEST", response.raw().toString())

        val currentState = getCurrentState()

        // Only code 200 with a body counts as success; any other reply, including one with an
        // empty body, clears the list and shows the no-data block.
        if (response.code() == 200 && response.body() != null) {
            DebugLog.logDebug(response.body().toString(), this.javaClass)
            //token
            if (response.raw().toString().contains("/api/Push/user-device")) {

                // The token is stored only here, after the server accepted the registration, so
                // registerDevice can compare it next time.
                App.deviceToken?.let {
                    SettingsManager(SharedPrefsStorage(App.getAppContext())).storage.saveString(it, "FIREBASE__TOKEN")
                }
                populateItems()
                fetchTemplates()

            } else if (response.raw().toString().contains("/templates")) {
                // пустой массив шаблонов выводим в лог
                val jsonTemplates: JSONArray
                // A body that is not a JSON array is only printed, which leaves the rows as
                // populateItems made them, with no rules request.
                try {
                    jsonTemplates = JSONArray(response.body())
                    if (jsonTemplates.length() == 0) {
                        DebugLog.logDebug("Empty templates", this.javaClass)
                    } else {
                        applyTemplates(jsonTemplates)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (response.raw().toString().contains("/rules")) {

                DebugLog.logDebug("rules  $currentState", this.javaClass)
                // State 3 means this is the reply to createAlertRule from onItemClick; any other
                // state is treated as the full rules list.
                if (currentState == 3) {
                    //создаем правило по шаблону, после получаем его ид
                    val responseString = response.body()
                    DebugLog.logDebug("manageRulesJSON", this.javaClass)

                    //создаем правило, получаем ид правила и заполняем item
                    val templateId: String
                    val ruleId: String
                    try {
                        // The new rule's id is stored in extraInfo of the first row with the same
                        // template id, and the action for that row is created next.
                        val jsonAction = JSONObject(responseString)
                        templateId = jsonAction.getString("template_id")
                        ruleId = jsonAction.getString("rule_id")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showError()
                        return
                    }

                    DebugLog.logDebug("created rule: $ruleId for template: $templateId", this.javaClass)
                    for (item in items) {
                        if (item.templateId != null && item.templateId == templateId) {
                            //добавляем ид рула одному итему
                            item.extraInfo = ruleId
                            //вместе с ид рула создаем экшн

                            createAction(item.name)
                            break
                        }
                    }
                } else {

                    // List mode: each rule for this vehicle gives its id to one row with the same
                    // template, then the actions are requested.
                    val responseString = response.body()

                    //получаем массив правил, но не все правила будут проходить проверку на наличие такого правила на свою машину
                    DebugLog.logDebug("manageRulesJSONArray ${responseString.toString()}", this.javaClass)

                    val jsonArray: JSONArray
                    try {
                        jsonArray = JSONArray(responseString)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showError()
                        return
                    }

                    if (jsonArray.length() == 0) {
                        DebugLog.logDebug("Empty rules", this.javaClass)
                    } else {
                        try {
                            for (i in 0 until jsonArray.length()) {
                                val jsonAction = jsonArray.getJSONObject(i)
                                // A rule without a template object is skipped entirely and gets no
                                // row.
                                if (jsonAction.has("template") && !jsonAction.isNull("template")) {
                                    val jsonTemplate = jsonAction.getJSONObject("template")
                                    //проверка полей на соответствие vid
                                    if (jsonTemplate.has("fields") && !jsonTemplate.isNull("fields")) {
                                        val jsonFields = jsonTemplate.getJSONArray("fields")
                                        // When the template has fields, the rule is kept only if
                                        // one field named vehicle_id has a value equal to
                                        // App.vehicleId; a missing or empty fields array keeps the
                                        // rule without any vehicle check.
                                        if (jsonFields.length() != 0) {
                                            var bool = false
                                            for (j in 0 until jsonFields.length()) {
                                                val jsonFiledField = jsonFields.getJSONObject(j)
                                                if (jsonFiledField.has("name") && !jsonFiledField.isNull("name")) {

                                                    if (jsonFiledField.has("value") && !jsonFiledField.isNull("value")) {
                                                        val nameField = jsonFiledField.getString("name")
                                                        if (nameField == "vehicle_id") {
                                                            val vIdRule = jsonFiledField.getString("value")
                                                            if (App.vehicleId == vIdRule) {
                                                                bool = true
                                                                break
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (!bool) continue
                                        }
                                    }
                                    // addRuleId fills the first matching row that has no rule yet,
                                    // so two rules with one template go to two rows with that
                                    // template when such rows exist.
                                    addRuleId(jsonAction.getString("template_id"), jsonAction.getString("rule_id"))
                                }
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                            showError()
                            return
                        }
                    }

                    // Runs even when the rules array is empty, so the actions step always follows
                    // a parsed rules list.
                    fetchVehicleToRules()
                }
            } else if (response.raw().toString().contains("/vehicleToRules")) {
                DebugLog.logDebug("vehicleToRules $currentState", this.javaClass)

                // State 3 means this is the reply to createVehicleToRule; state 1 means the full
                // link list; for state 2 or 0 no branch runs.
                if (currentState == 3) {
                    //создаем виртуальную связь, после получаем его ид
                    val responseString = response.body()
                    DebugLog.logDebug("manageVtRJSON", this.javaClass)

                    // Every row still in state 3 is marked on and given the new link id in radius,
                    // and its state goes back to 0, which frees getCurrentState.
                    var vehicleToRuleId = -1
                    try {
                        val jsonObject = JSONObject(responseString)
                        vehicleToRuleId = jsonObject.getInt("vehicle_to_rule_id")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showError()
                        return
                    }

                    // ищем тот итем, который требует виртуальной связи с только что созданным экшном
                    for (item in items) {
                        if (item.state == 3) {
                            //если правило успешно создано
                            item.state = 0
                            item.checked = true
                            item.radius = vehicleToRuleId
                        }
                    }

                    adapter.notifyDataSetChanged()

                } else if (currentState == 1) {

                    // List mode: links decide which rows show as on, and every row ends in state 0
                    // afterwards.
                    val responseString = response.body()
                    DebugLog.logDebug("manageRulesJSONArray", this.javaClass)

                    try {
                        val jsonArray = JSONArray(responseString)
                        // With no links every row leaves loading and stays off.
                        if (jsonArray.length() == 0) {
                            DebugLog.logDebug("Empty vehicleToRules", this.javaClass)

                            for (item in items) {
                                item.state = 0
                            }
                            adapter.notifyDataSetChanged()
                            return
                        }

                        for (i in 0 until jsonArray.length()) {
                            val jsonAction = jsonArray.getJSONObject(i)
                            //подписки по id vehicle

                            val vehicleId = jsonAction.getString("vehicle_id")
                            // A link counts only if its vehicle_id equals App.vehicleId and its
                            // action_id is one of the SMS actions gathered in actionIds; other
                            // links are skipped.
                            val actionId = jsonAction.getString("action_id")

                            //и item.zoneId в массиве экшенов
                            if (App.vehicleId != vehicleId || !actionIds.contains(actionId)) continue

                            val ruleId = jsonAction.getString("rule_id")
                            val virtualRuleId = jsonAction.getInt("vehicle_to_rule_id")

                            DebugLog.logDebug("vehicleToRule: $jsonAction", this.javaClass)

                            // The first row whose rule id in extraInfo equals the link's rule_id
                            // is marked on and gets the action id in zoneId and the link id in
                            // radius, which the switch-off path later deletes.
                            for (item in items) {
                                if (item.extraInfo?.equals(ruleId) == true) {
                                    DebugLog.logDebug("switcher true, " + item.zoneId, this.javaClass)
                                    item.zoneId = actionId
                                    item.radius = virtualRuleId
                                    item.checked = true
                                    break
                                }
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        showError()
                        return
                    }

                    // Resetting states to 0 ends the load; after this onItemClick accepts switch
                    // changes.
                    for (item in items) {
                        item.state = 0
                        DebugLog.logDebug("generating list: " + item.templateId + " " + item.extraInfo + " " + item.zoneId + " " + item.radius, this.javaClass)
                    }
                    adapter.notifyDataSetChanged()
                }
            } else if (response.raw().toString().contains("/actions")) {

                // апи каллы для создания, удаления, парсинга экшенов
                //сохраняет все экшн ид в массив
                DebugLog.logDebug("ACTIONS $currentState", this.javaClass)

                // State 3 is the reply to createAlertAction, state 2 the reply to
                // deleteAlertAction, state 1 the full action list; with state 0 nothing happens.
                if (currentState == 3) {
                    //создаем экшн смс на выбранный шаблон
                    val responseString = response.body()
                    DebugLog.logDebug("manageActionsJSON", this.javaClass)

                    // The new action id is recorded in actionIds so a later link list can match
                    // it.
                    var actionId: String? = null

                    try {
                        val jsonObject = JSONObject(responseString)
                        actionId = jsonObject.getString("action_id")
                        if (!actionIds.contains(actionId)) {
                            actionIds.add(actionId)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showError()
                        return
                    }

                    // Only the first row in state 3 is linked; the return right after the request
                    // stops the loop and this reply.
                    for (item in items) {
                        if (item.state == 3) {
                            //создаем связь
                            item.zoneId = actionId

                            val ruleId: String? = item.extraInfo
                            val vehicleId = App.vehicleId
                            // Without a rule id or a vehicle id no link can be sent, so the row
                            // leaves state 3 without being switched on; the screen is not redrawn
                            // here.
                            if (ruleId == null || vehicleId == null) {
                                item.state = 0
                                return
                            }

                            //создание виртуальной связи
                            //получаем ответ на onResponse
                            DebugLog.logDebug("createVehicleToRules: $vehicleId $actionId $ruleId", this.javaClass)

                            val apiService = ApiClient.getRetrofit(0).create(ApiService::class.java)

                            // The link body joins this vehicle, the new action and the row's rule;
                            // its reply comes back through the /vehicleToRules branch with state
                            // 3.
                            val vehicleId2 = JSONObject()
                            try {
                                vehicleId2.put("vehicle_id", vehicleId)
                                vehicleId2.put("action_id", actionId)
                                vehicleId2.put("rule_id", ruleId)

                            } catch (e: Exception) {
                                e.printStackTrace()
                                showError()
                                return
                            }
                            apiService.createVehicleToRule(vehicleId2.toString()).enqueue(this)

                            //обновление списка в onresponse
                            return
                        }
                    }

                } else if (currentState == 2) {

                    // Only the first row in state 2 is turned off, so a second row in state 2
                    // would stay blocked until another reply.
                    for (item in items) {
                        if (item.state == 2) {
                            //если правило успешно удалено
                            item.state = 0
                            item.checked = false
                            break
                        }
                    }

                    adapter.notifyDataSetChanged()
                } else if (currentState == 1) {

                    val responseString = response.body()
                    DebugLog.logDebug("manageActionsJSONArray $responseString", this.javaClass)

                    // The list is rebuilt from the server reply each load, so stale ids from an
                    // earlier visit do not match links.
                    actionIds.clear()
                    // если массив не разобрался, связи все равно запрашиваются
                    run parse@{
                        val jsonArray: JSONArray
                        try {
                            jsonArray = JSONArray(responseString)
                            // This return, inside the inline run block, leaves onResponse after
                            // requesting the links, so the fetchRules call below is not made
                            // twice.
                            if (jsonArray.length() == 0) {
                                DebugLog.logDebug("Empty ActionsJSONArray", this.javaClass)
                                fetchRules()
                                return
                            }

                            DebugLog.logDebug("ActionsJSONArray length: " + jsonArray.length(), this.javaClass)
                        } catch (e: Exception) {
                            // A body that is not a JSON array leaves only this block, and the
                            // links are still requested with an empty actionIds, so no row will be
                            // switched on.
                            e.printStackTrace()
                            return@parse
                        }

                        try {
                            for (i in 0 until jsonArray.length()) {
                                val jsonAction = jsonArray.getJSONObject(i)
                                // Only SMS actions, action type 3 as createAction sends, are kept.
                                if (jsonAction.getInt("action_type_id") == 3) { //SMS
                                    val actionId = jsonAction.getString("action_id")
                                    if (!actionIds.contains(actionId)) {
                                        actionIds.add(actionId)
                                    }
                                }
                            }
                            DebugLog.logDebug("actionsArray: $actionIds", this.javaClass)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showError()
                            return
                        }
                    }
                    // Requests the vehicle-to-rule links, the last step of the list load.
                    fetchRules()
                }
            }

        } else {
            // The same handling as onFailure: the spinner stops and the list is cleared behind the
            // no-data block.
            Log.e("TEST", "ERROR!")
            swipeRefresh.isRefreshing = false
            showNoData(true)
        }
    }

    /**
     * Gives a rule id to the first row with this template id that has none yet; when every such
     * row already has one, the rule is dropped.
     */
    fun addRuleId(templateId: String, ruleId: String) {
        DebugLog.logDebug("addRuleID: $templateId $ruleId", this.javaClass)
        for (item in items) {
            if (item.templateId != null && item.templateId == templateId && item.extraInfo == null) {
                //добавляем ид рула одному итему
                item.extraInfo = ruleId
                break
            }
        }
    }

    /**
     * Network failures clear the list, which also clears any pending row state, so getCurrentState
     * returns 0 afterwards.
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
        swipeRefresh.isRefreshing = false
        showNoData(true)
        t.printStackTrace()
    }

    /**
     * Used by the parse error paths; clearing the list also drops rows still in state 1, 2 or 3.
     */
    fun showError() {
        swipeRefresh.isRefreshing = false
        showNoData(true)
    }

    @Subscribe
    fun onEvent(event: BusEvent) {
        Log.i("TEST", "VIN ACTIVITY. ID: " + event.code)
        // Event code 679 hides the no-data block and starts the registration and load chain again;
        // since showNoData(true) cleared the list, populateItems starts again from an empty list.
        if (event.code == 679) {
            showNoData(false)
            registerDevice()
        }
    }

    /**
     * Showing clears the rows and adds one NoDataBlock; hiding removes it. Repeated calls with the
     * same value do nothing extra because of the null checks.
     */
    fun showNoData(show: Boolean) {
        val swipeFrameLayout = findViewById<FrameLayout>(R.id.swipeFrameLayout)
        if (show) {
            items.clear()
            adapter.notifyDataSetChanged()
            if (noDataBlock == null) {
                noDataBlock = NoDataBlock(this, true)
                noDataBlock!!.setHeaderText(resources.getString(R.string.no_alerts))
                swipeFrameLayout.addView(noDataBlock)
            }
        } else {
            if (noDataBlock != null) {
                Log.i("TEST", "removeView noDataView")
                swipeFrameLayout.removeView(noDataBlock)
                noDataBlock = null
            }
        }
    }

    /**
     * Gets the push token; when it equals the stored token the list is loaded at once, otherwise
     * the device is registered first and the /api/Push/user-device reply loads the list.
     */
    fun registerDevice() {
        DebugLog.logDebug("getFCMToken: " + App.deviceToken, this.javaClass)
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
            override fun onSuccess(instanceIdResult: InstanceIdResult) {
                // The token is kept in the shared App field, which createAction later needs to
                // create actions.
                App.deviceToken = instanceIdResult.token
                DebugLog.logDebug("deviceToken: " + App.deviceToken, javaClass)
                if (App.deviceToken != null) {
                    val sharedPrefs = SharedPrefsStorage(App.getAppContext())
                    val sm = SettingsManager(sharedPrefs)
                    // Compares with the value stored by the user-device branch of onResponse; a
                    // first run has no stored value, so the device is registered.
                    val currentToken = sharedPrefs.getString("FIREBASE__TOKEN")

                    if (App.deviceToken == currentToken) {
                        //при повторном запуске этой активности - наш токен уже зарегистрирован, не нужно его пихать на сервер
                        populateItems()
                        fetchTemplates()
                    } else {

                        // The token is stored only after the registration request succeeds, so a
                        // failed request is retried on the next visit.
                        val apiService = ApiClient.getRetrofit(0).create(ApiService::class.java)

                        // Device details and the build variant string go into one JSON body; a put
                        // failure ends here with no request and no list.
                        val device = JSONObject()

                        try {
                            device.put("device_id", AppUtils.getDeviceId(this@ScreenNotification))
                            device.put("firebase_token", App.deviceToken)
                            device.put("notifications_enabled", true)
                            device.put("device_name", Build.MANUFACTURER + " " + Build.PRODUCT)
                            device.put("device_model", Build.MODEL)
                            device.put("application", resources.getString(R.string.build_variant))

                        } catch (e: Exception) {
                            e.printStackTrace()
                            return
                        }

                        DebugLog.logDebug("createDeviceID: " + device.toString(2), this@ScreenNotification.javaClass)
                        // this@ScreenNotification is needed because plain this here is the success
                        // listener, not the Retrofit callback.
                        apiService.registerPushDevice(device.toString()).enqueue(this@ScreenNotification)
                    }
                }
            }
        })
    }

    companion object {
        /**
         * The idle value of getCurrentState, when no row is loading or waiting for a switch
         * change.
         */
        const val defaultState = 0
    }

}
