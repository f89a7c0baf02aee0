/*
 * Shows the user's vehicles and opens a notification screen for the one tapped. onCreate fills the
 * list in one of two ways: from a bundled asset database in demo mode, where pull-to-refresh is
 * disabled, or from locally saved records otherwise. refreshCars then asks the server for vehicle
 * states, and onResponse passes the JSON array to loadCarsFromJson, which rebuilds and sorts the
 * list and hands it to the adapter. openCar writes the chosen vehicle into App's shared fields
 * before starting ScreenNotification.
 */
package app.squadron.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.database.AssetDatabase
import app.database.AssetReader
import app.database.DatabaseSaveHelper
import app.crypto.DateUtils
import app.squadron.App
import app.squadron.analytics.AnalyticsLogger
import app.squadron.api.ApiService
import app.squadron.api.ApiClient
import app.squadron.dialogs.ThenByIdComparator
import app.squadron.dialogs.CarRankComparator
import app.squadron.dialogs.CarTypes
import app.squadron.handlers.InsuranceItem
import app.squadron.handlers.TouchProfileAdapter
import app.squadron.isuzu.R
import app.squadron.util.AppUtils
import app.squadron.util.DebugLog
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper
import java.util.Locale
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own adapter listener, Retrofit callback and pull-to-refresh listener, so
 * taps, network results and swipes all come back to methods here.
 */
class NotificationSettingsScreen : AppCompatActivity(), TouchProfileAdapter.ItemEventListener, Callback<String>, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The list is replaced, not only changed, in onCreate and at the end of loadCarsFromJson, so
     * adapter.items must be reassigned after each replacement for taps to index the shown rows.
     */
    var cars = ArrayList<InsuranceItem>()
    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var emptyText: TextView
    lateinit var adapter: TouchProfileAdapter

    /**
     * A row is skipped when vehicle_id or options is null. Manufacturer and model are first read
     * from the row's top-level fields. Any option whose jsonVarName is manufacturer or model then
     * overrides them, and the last such option wins.
     */
    fun loadCarsFromJson(cars_raw: JSONArray) {
        DebugLog.logDebug("manageJSON $cars_raw", javaClass)
        // The list is cleared first, so a parse error midway leaves only the rows read before it,
        // and those are still sorted and shown below.
        cars.clear()
        try {
            for (i in 0..<cars_raw.length()) {
                val row = cars_raw.getJSONObject(i)
                if (row.isNull("vehicle_id") || row.isNull("options"))
                    continue
                var manufacturer: String? = null
                if (row.has("manufacturer") && (!row.isNull("manufacturer")))
                    manufacturer = row.getString("manufacturer")
                var model: String? = null
                if (row.has("model") && (!row.isNull("model")))
                    model = row.getString("model")

                val car_options = row.getJSONArray("options")
                for (j in 0..<car_options.length()) {
                    val option = car_options.getJSONObject(j)
                    if (option.isNull("jsonVarName") || option.isNull("attrValue")) continue
                    val jsonVarName = option.getString("jsonVarName")
                    val attrValue = option.getString("attrValue")
                    if (jsonVarName == "manufacturer")
                        manufacturer = attrValue
                    else if (jsonVarName == "model")
                        model = attrValue
                }

                // A row with neither name is dropped. With only one name, that name alone becomes
                // fullName. With both, they are joined by a space, such as manufacturer A and
                // model B giving "A " plus B after normalizeModel.
                if (model != null || manufacturer != null) {
                    val shortModel = AssetReader.normalizeModel(model)
                    val fullName: String? = if (manufacturer == null) {
                        shortModel
                    } else if (shortModel != null) {
                        "$manufacturer $shortModel"
                    } else {
                        manufacturer
                    }
                    // Rows whose full name AppUtils.isModelAllowed rejects for this context are
                    // left out.
                    if (!AppUtils.isModelAllowed(this, fullName)) continue
                    val car_item = InsuranceItem(fullName)
                    // zoneName carries the vehicle id that openCar stores and sends on.
                    car_item.zoneName = row.getString("vehicle_id")
                    car_item.label = shortModel
                    if (!row.isNull("plate_number"))  car_item.title = AssetReader.formatPlateNumber(row.getString("plate_number")).uppercase(Locale.getDefault())
                    if (!row.isNull("tcu_activation_date")) {
                        car_item.updatedAt = DateUtils.serverFormatToDate(row.getString("tcu_activation_date"))
                    }
                    cars.add(car_item)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Rows are ordered by CarRankComparator, which is wrapped in ThenByIdComparator.
        cars = ArrayList(cars.sortedWith(ThenByIdComparator(CarRankComparator<InsuranceItem>())))
        adapter.items = cars
        adapter.notifyDataSetChanged()
        adapter.notifyDataSetChanged()
        refreshLayout.isRefreshing = false
        // The empty text is only shown here. refreshCars hides it before each request.
        if (cars.isEmpty()) emptyText.visibility = View.VISIBLE
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        refreshLayout = findViewById(R.id.swipeRefreshLayout)
        emptyText = findViewById(R.id.noCarsText)
        val header = BlockHeader(this)
        val parent = findViewById<LinearLayout>(R.id.parentLayout)
        parent.addView(header, 0)
        header.setHeaderText(resources.getString(R.string.tab_notifications))
        header.setBackButton(false)
        parent.addView(BlockBottom(this, 3))

        if (App.demoMode) {
            refreshLayout.isEnabled = false
            val databaseManager: SQLiteAssetHelper = AssetDatabase(this)
            var carList = ArrayList<InsuranceItem>()
            // In demo mode the list comes from the car_list table of the asset database, read in
            // vehicle_id order.
            val cursor = databaseManager.getWritableDatabase().rawQuery("SELECT  * FROM car_list ORDER BY vehicle_id ASC", null)
            if (cursor != null && cursor.count != 0 && cursor.columnCount != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        val model: String = cursor.getString(cursor.getColumnIndex("model"))
                        // A continue inside do-while jumps to the moveToNext condition, so a
                        // skipped row does not end the loop.
                        if (model == "CX9") continue
                        val car_item = InsuranceItem(cursor.getString(cursor.getColumnIndex("manufacturer")) + " " + model, 0)
                        car_item.zoneName = cursor.getString(cursor.getColumnIndex("vehicle_id"))
                        car_item.title = AssetReader.formatPlateNumber(cursor.getString(cursor.getColumnIndex("plate_number")))
                        car_item.carType = CarTypes.getCarTypeFromName(car_item.name)
                        carList.add(car_item)
                    } while (cursor.moveToNext())
                }
                cursor.close()
                val region = App.appType
                // The selected type decides which car types are listed, by its position in the enum
                carList = ArrayList(carList.filter {
                    // The filter keys on the ordinal of App.appType. Ordinal 2, or any ordinal not
                    // listed, keeps every car.
                    when (region.ordinal) {
                        0 -> it.carType.isUaz()
                        1 -> it.carType == CarTypes.CarType.ISUZU
                        3 -> it.carType.isMazda()
                        4 -> it.carType.isPsa()
                        else -> true
                    }
                })
            }
            cars = carList
            databaseManager.close()
        } else {
            // Only outside demo mode is pull-to-refresh wired to this activity.
            refreshLayout.setOnRefreshListener(this)
            val helper = DatabaseSaveHelper(this, "car_list")
            cars = helper.loadCarRecords()
            helper.close()

            // With exactly one saved car, that car is opened and this activity is finished. The
            // rest of onCreate still runs, and refreshCars still starts a request.
            if (cars.size == 1) {
                openCar(cars[0])
                finish()
            }
        }

        DebugLog.logDebug("DatabaseSaveHelper ${cars.size}", javaClass)

        val recyclerView = findViewById<RecyclerView>(R.id.recycleView)
        adapter = TouchProfileAdapter(this, recyclerView, cars, this)
        recyclerView.addOnItemTouchListener(adapter)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // In demo mode refreshCars only stops the spinner.
        refreshCars()
    }

    override fun onItemClick(view: View, position: Int) {
        // position indexes cars. This matches the adapter because loadCarsFromJson sets cars and
        // adapter.items together.
        openCar(cars[position])
    }

    override fun onItemLongPress(view: View, position: Int) {
        DebugLog.logDebug("onLongItemClick  $position", javaClass)
    }

    /**
     * The request runs asynchronously, and the result arrives in onResponse or onFailure.
     */
    fun refreshCars() {
        if (App.demoMode) {
            refreshLayout.isRefreshing = false
            return
        }
        if (!refreshLayout.isRefreshing) refreshLayout.isRefreshing = true
        emptyText.visibility = View.GONE
        val apiService = ApiClient.getRetrofit(0).create(ApiService::class.java)
        // "manufacturer;model" asks for the fields that loadCarsFromJson looks for among each
        // row's options.
        val modelsCall = apiService.getCarsStates("manufacturer;model")
        modelsCall.enqueue(this)
    }

    fun openCar(carItem: InsuranceItem) {
        // App's shared fields are set before the intent starts. The extras carry the vehicle id,
        // car type and model again.
        App.vehicleId = carItem.zoneName
        App.carName = carItem.name
        App.carPlate = carItem.title
        App.carType = CarTypes.getCarTypeFromName(carItem.name)
        App.carModel = carItem.label
        val feedbackIntent = Intent(this, ScreenNotification::class.java)
        feedbackIntent.putExtra("vehicleId", carItem.zoneName)
        feedbackIntent.putExtra("carType", App.carType)
        feedbackIntent.putExtra("carModel", carItem.label)
        startActivity(feedbackIntent)
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        refreshLayout.isRefreshing = false
        t.printStackTrace()
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        // Only a 200 response with a non-null body is parsed. Any other response just stops the
        // spinner.
        if (response.code() == 200 && response.body() != null) {
            try {
                loadCarsFromJson(JSONArray(response.body()))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else refreshLayout.isRefreshing = false
    }

    /**
     * A swipe starts the same request as the one sent at the end of onCreate.
     */
    override fun onRefresh() {
        refreshCars()
    }

    public override fun onResume() {
        super.onResume()
        // The screen is logged to AnalyticsLogger on each resume, not only on creation.
        AnalyticsLogger.logScreen("NotificationSettingsCarsList", javaClass.simpleName)
    }
}
