/*
 * Hosts the per-vehicle screen, a pager of fragments for control, history, map, diagnostics,
 * driving style and, for some vehicles, a PDF manual. onCreate reloads vehicle data held in App
 * from saved state, reads flags and telemetry values from the launching Intent, builds the tabs
 * and starts the monitor request; onSaveInstanceState writes the same App fields back under
 * matching keys. Telemetry runs through SignalRManager: subscribeTelemetry requests the monitor
 * once, onResponse hands the body to the telemetry hub, onPause stops telemetry and onResume
 * subscribes again while the monitor flag is off. Other code pushes data in through setLocation,
 * setHistoryDate and setDiagnosticsEnabled, which forward it to the fragments held here.
 */
package app.squadron.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.squadron.util.AppUtils
import app.squadron.util.DebugLog
import app.squadron.api.ApiService
import app.squadron.api.ApiClient
import app.squadron.dialogs.CarTypes.CarType
import app.squadron.dialogs.CarTypes.MazdaModel
import app.squadron.handlers.CarDetailsFragment
import app.squadron.handlers.LocationPresenter
import app.squadron.handlers.DiagnosticsFragment
import app.squadron.handlers.BelvaDorFragment
import app.squadron.handlers.PdfManualFragment
import app.belvador.report.HistoryFragment
import app.squadron.App
import app.squadron.Network.SignalRManager
import app.squadron.isuzu.R
import com.google.android.libraries.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

open class TabsScreen : AppCompatActivity(), Callback<String> {
    private lateinit var tabsAdapter: TabsPagerAdapter
    private lateinit var tabLayout: TabLayout
    /**
     * Public and lateinit, so reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewPager: ViewPager
    private lateinit var logDbHelper: LogDatabaseHelper
    /**
     * controlsActive, isOnline and isOnRoute are overwritten from Intent extras only when the
     * extra is present, otherwise they stay false; controlsActive is also passed on to
     * SettingsScreen.
     */
    var controlsActive = false
    var isOnline = false
    var isOnRoute = false
    /**
     * Always read from the Intent with a false fallback, and forwarded to SettingsScreen.
     */
    var hasEngineHeater = false


    /**
     * Stores the last value given to setDiagnosticsEnabled, whether or not a diagnostics fragment
     * exists yet.
     */
    var diagnosticsEnabled = false
    /**
     * Stays null until the first setLocation call.
     */
    private var lastLocation: LatLng? = null

    /**
     * The history, diagnostics and driving-style fragments are held so the setters can reach them;
     * onCreate fills them, reusing instances the FragmentManager already holds.
     */
    private var diagnosticsFragment: DiagnosticsFragment? = null

    private var historyFragment: HistoryFragment? = null
    private var belvaDorFragment: BelvaDorFragment? = null


    fun setDiagnosticsEnabled(enabled: Boolean?) {
        // A null argument throws NullPointerException here; otherwise the flag is stored and, when
        // the diagnostics fragment exists, copied to its powerPackOn.
        diagnosticsEnabled = enabled!!
        diagnosticsFragment?.let { it.powerPackOn = enabled }
    }

    fun setHistoryDate(dateStr: String) {
        try {
            // dateStr must fit the format from AppUtils.createIsoFormat; a parse error, or a null
            // historyFragment hitting !!, is caught and only printed, leaving the fragment
            // unchanged.
            val date = AppUtils.createIsoFormat().parse(dateStr)
            historyFragment!!.let {
                // The lower bound is set before updateDateControls so the controls are redrawn
                // with it.
                it.minDate = date

                it.updateDateControls()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setLocation(lat: Double, lng: Double) {
        lastLocation = LatLng(lat, lng)
        // When no history fragment exists, only lastLocation is updated.
        historyFragment?.let {
            // A zero in either coordinate counts as no position, so (0.0, 30.0) clears the last
            // position just as (0.0, 0.0) does.
            if (lastLocation!!.latitude == 0.0 || lastLocation!!.longitude == 0.0) {
                it.setLastPosition(null)
            } else {
                it.setLastPosition(lastLocation)
                // The map is moved only while the fragment shows its no-data state and its view
                // exists; follow mode is turned off and old markers cleared first, so showLocation
                // draws just this point.
                if (it.isNoDataShown) if (it.view != null) {
                    it.mapFragment.setFollowMode(false)
                    it.mapFragment.showNoData()
                    it.mapFragment.resetMarkers()
                    it.mapFragment.showLocation(lastLocation)
                }
            }
        }
    }


    fun handleFlag(isFlagSet: Boolean?) {
        isFlagSet!!
    }

    /**
     * Filled in onCreate; onRequestPermissionsResult uses it to fetch the last location once
     * access is granted.
     */
    private var mapFragment: LocationPresenter? = null

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        DebugLog.logDebug(
            "onRequestPermissionsResult $requestCode " + permissions.contentToString(),
            javaClass
        )
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only request code 100 with its first result granted triggers a location lookup; an empty
        // result array, as when the request is interrupted, does nothing.
        if (requestCode == 100 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) mapFragment?.requestLastLocation()

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabs_screen)



        // App's fields may be unset after the process is recreated, so they are reloaded from the
        // keys onSaveInstanceState wrote; getString and getBoolean keep the current App value when
        // a key is absent.
        if (savedInstanceState != null) {
            savedInstanceState.apply {
                App.context.apply {

                    // The two serializable entries are cast to CarType and applied only when
                    // present.
                    getSerializable("STATE_APP_TYPE")?.let { App.appType = it as CarType }
                    getSerializable("STATE_CAR_TYPE")?.let { App.carType = it as CarType }
                    App.deviceToken = getString("STATE_DEVICE_TOKEN", App.deviceToken)
                    App.vehicleId = getString("STATE_VEHICLE_ID", App.vehicleId)
                    App.carName = getString("STATE_CAR_NAME", App.carName)
                    App.carModel = getString("STATE_CAR_MODEL", App.carModel)
                    App.carPlate = getString("STATE_CAR_PLATE", App.carPlate)
                    App.carVin = getString("STATE_CAR_VIN", App.carVin)
                    App.demoMode = getBoolean("STATE_IS_TEST_MODE", App.demoMode)
                    App.auditActive = getBoolean("STATE_IS_AUDIT_ACTIVE", App.auditActive)
                }
            }

        }

        logDbHelper = LogDatabaseHelper(this)
        logDbHelper.writableDatabase.apply {
            // Each creation of this screen empties the log table; the first open of
            // writableDatabase creates the table through LogDatabaseHelper.onCreate.
            execSQL("delete from log")
            close()
        }

        val blockHeader = BlockHeader(this)
        val parentLayout = findViewById<LinearLayout>(R.id.parentLayout).apply {
            // Index 0 puts the header above the pager; themes with needCarList set hide its back
            // button.
            addView(blockHeader, 0)
            if (AppUtils.getThemeBoolean(this@TabsScreen, R.attr.needCarList)) {
                blockHeader.setBackButton(false)
            }
        }
        // Without a plate number the subtitle falls back to a fixed resource string.
        blockHeader.setTitleAndSubtitle(App.carName, App.carPlate ?: getString(R.string.car_tabs_without_number))

        viewPager = findViewById(R.id.viewPagerTabs)
        tabLayout = findViewById(R.id.tabLayout)



        intent.also {
            if (it.hasExtra("needControl")) {
                controlsActive = it.getBooleanExtra("needControl", false)
            }
            if (it.hasExtra("isOnline")) {
                isOnline = it.getBooleanExtra("isOnline", false)
            }
            if (it.hasExtra("isOnRoute")) {
                isOnRoute = it.getBooleanExtra("isOnRoute", false)
            }
            hasEngineHeater = it.getBooleanExtra("EXTRA_HAS_ENGINE_HEATER", false)
        }

        tabsAdapter = TabsPagerAdapter(supportFragmentManager)


        val carDetailsFragment = CarDetailsFragment()
        val fragmentBundle = Bundle()

        // Only extras that are present are copied into the fragment's arguments, so an absent
        // value stays absent there instead of becoming a getter fallback.
        intent.also {
            if (it.hasExtra("carLitres")) {
                fragmentBundle.putDouble("carLitres", it.getDoubleExtra("carLitres", 0.0))
            }
            if (it.hasExtra("carLitresMax")) {
                fragmentBundle.putInt("carLitresMax", it.getIntExtra("carLitresMax", 0))
            }
            if (it.hasExtra("carVoltage")) {
                fragmentBundle.putDouble("carVoltage", it.getDoubleExtra("carVoltage", 0.0))
            }
            if (it.hasExtra("fuelRate")) {
                fragmentBundle.putDouble("fuelRate", it.getDoubleExtra("fuelRate", 0.0))
            }
            if (it.hasExtra("carTemperature")) {
                fragmentBundle.putDouble("carTemperature", it.getDoubleExtra("carTemperature", -40.0))
            }
            if (it.hasExtra("cabinTemperature")) {
                fragmentBundle.putDouble("cabinTemperature", it.getDoubleExtra("cabinTemperature", -40.0))
            }
            if (it.hasExtra("carLastDataDate")) {
                fragmentBundle.putString("carLastDataDate", it.getStringExtra("carLastDataDate"))
            }
        }

        carDetailsFragment.arguments = fragmentBundle


        // Control tab
        val tab0Title = resources.getString(R.string.tab_control)


        // fragments and titles are parallel lists: each tab adds its fragment and its title
        // together, so index N in both describes the same page.
        tabsAdapter.fragments.add(carDetailsFragment)
        tabsAdapter.titles.add(tab0Title)


        // History tab
        historyFragment = supportFragmentManager.fragments.filterIsInstance<HistoryFragment>().firstOrNull() ?: HistoryFragment()
        val tab1Title = resources.getString(R.string.tab_history)
        // The FragmentManager may already hold restored fragments after recreation; reusing the
        // first matching one keeps historyFragment, mapFragment and diagnosticsFragment pointing
        // at the attached instances, so setter calls reach the pages on screen.
        tabsAdapter.fragments.add(historyFragment!!)
        tabsAdapter.titles.add(tab1Title)
        // Map tab
        mapFragment = supportFragmentManager.fragments.filterIsInstance<LocationPresenter>().firstOrNull() ?: LocationPresenter()
        val tab2Title = resources.getString(R.string.tab_map)
        tabsAdapter.fragments.add(mapFragment!!)
        tabsAdapter.titles.add(tab2Title)

        // Diag tab
        diagnosticsFragment = supportFragmentManager.fragments.filterIsInstance<DiagnosticsFragment>().firstOrNull() ?: DiagnosticsFragment()
        val tab3Title = resources.getString(R.string.tab_diagnostics)
        tabsAdapter.fragments.add(diagnosticsFragment!!)
        tabsAdapter.titles.add(tab3Title)


        //BelvaDor tab
        belvaDorFragment = supportFragmentManager.fragments.filterIsInstance<BelvaDorFragment>().firstOrNull() ?: BelvaDorFragment()
        val fragmentTabTitle = resources.getString(R.string.tab_driving_style)
        tabsAdapter.fragments.add(belvaDorFragment!!)
        tabsAdapter.titles.add(fragmentTabTitle)

        // Manual tab
        if (App.carType.isUaz() || App.carType.isFordTransit() || (App.carType.isPsa() && App.carModel?.lowercase(Locale.getDefault()) == "combo") || (App.carType.isMazda() && (run {
                App.carModel?.lowercase(Locale.getDefault())
            }.let {
                when (it) {
                    "cx5" -> MazdaModel.CX5
                    "cx9" -> MazdaModel.CX9
                    else -> MazdaModel.M6
                }
            } == MazdaModel.CX5))) {

            // Added only for Uaz, Ford Transit, PSA with model "combo", or Mazda whose lowercased
            // model maps to CX5; anything other than "cx5" or "cx9", null included, maps to M6, so
            // "CX5" passes while "CX9" does not. Appended last, it becomes the sixth page.
            val manualFragment = PdfManualFragment()
            val tab4Title = resources.getString(R.string.car_tabs_manual)
            tabsAdapter.fragments.add(manualFragment)
            tabsAdapter.titles.add(tab4Title)
        }


        viewPager.adapter = tabsAdapter
        // Up to four pages on each side stay alive, so from tab 0 pages 0 to 4 stay created and
        // only the manual page, when present, can be destroyed.
        viewPager.offscreenPageLimit = 4
        // Builds the tabs from the adapter, taking their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager)

        if (!AppUtils.getThemeBoolean(this, R.attr.needCarList)) {

            // Used only when the theme has no car list; a failed read is printed and leaves
            // headerText null, and the TypedArray is recycled in both cases.
            val attributes = theme.obtainStyledAttributes(
                intArrayOf(
                    R.attr.fixedHeaderValue
                )
            )
            var headerText: String? = null
            try {
                headerText = attributes.getString(0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            attributes.recycle()
            blockHeader.setHeaderText(headerText)

        }

        // Appended after the pager, so the bottom block is the last child of parentLayout.
        BlockBottom(this, 0).apply {
            parentLayout.addView(this)
        }

        subscribeTelemetry()
        // In demo mode subscribeTelemetry sends nothing, so fixed coordinates are pushed through
        // setLocation, reaching the history fragment built above.
        if (App.demoMode) {

            LatLng(59.93204879760742, 30.419994354248047).apply {
                setLocation(latitude, longitude)
            }
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(
            outState.apply {

                // The App fields go into outState before super runs, under the same keys onCreate
                // reads back.
                putAll(
                    Bundle().apply {
                        putSerializable(
                            "STATE_APP_TYPE", App.appType
                        )
                        putString("STATE_DEVICE_TOKEN", App.deviceToken)
                        putString("STATE_VEHICLE_ID", App.vehicleId)
                        putString("STATE_CAR_NAME", App.carName)
                        putString("STATE_CAR_MODEL", App.carModel)
                        putSerializable(
                            "STATE_CAR_TYPE", App.carType
                        )
                        putString("STATE_CAR_PLATE", App.carPlate)
                        putString("STATE_CAR_VIN", App.carVin)
                        putBoolean("STATE_IS_TEST_MODE", App.demoMode)
                        putBoolean("STATE_IS_AUDIT_ACTIVE", App.auditActive)

                    })
            })
    }

    /**
     * Every call enqueued by subscribeTelemetry is kept so onDestroy can cancel it; the list only
     * grows.
     */
    private val pendingCalls: MutableList<Call<String>> = ArrayList()
    fun subscribeTelemetry() {

        // monitorEnabled is set right after enqueuing, so the call from onCreate followed by the
        // check in onResume sends one request, not two; demo mode or a missing vehicle id sends
        // none.
        if (!SignalRManager.monitorEnabled && App.vehicleId != null && !App.demoMode) {
            ApiClient.getRetrofit(0).create(ApiService::class.java).getCarMonitor(App.vehicleId)

                .also {
                    // The activity is the Retrofit callback, so the result arrives in onResponse
                    // or onFailure.
                    it.enqueue(this)
                    pendingCalls.add(it)
                }

            SignalRManager.monitorEnabled = true

        }

    }


    /**
     * Opens "logDb" at version 1; the log table is created on the first open.
     */
    inner class LogDatabaseHelper(context: Context?) :
        SQLiteOpenHelper(context, "logDb", null, 1) {

        override fun onCreate(db: SQLiteDatabase) {
            DebugLog.logDebug("SQLiteDatabase onCreate", LogDatabaseHelper::class.java)
            db.execSQL("create table log(_id integer primary key,type text,date text,data text)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            DebugLog.logDebug("SQLiteDatabase onUpgrade", LogDatabaseHelper::class.java)
            // An upgrade drops the log table with all its rows and rebuilds it through onCreate.
            db.execSQL("drop table if exists log")
            onCreate(db)
        }
    }

    inner class TabsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * onCreate fills both lists before attaching the adapter; getCount follows fragments, so
         * an index with no title makes getPageTitle throw IndexOutOfBoundsException.
         */
        val fragments: MutableList<Fragment> = ArrayList()
        val titles: MutableList<String> = ArrayList()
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

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.navigation_toolbar, menu)
        // The settings item is made visible; returning true lets the menu show.
        menu.findItem(R.id.toolbar_settings).isVisible = true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Settings opens SettingsScreen with the heater and controls flags; every item, handled or
        // not, returns true.
        when (item.itemId) {
            R.id.toolbar_settings -> {
                val intent = Intent(this, SettingsScreen::class.java)
                intent.putExtra("EXTRA_HAS_ENGINE_HEATER", hasEngineHeater)
                intent.putExtra("EXTRA_CONTROLS_ACTIVE", controlsActive)
                startActivity(intent)
            }
        }
        return true
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pending calls are cancelled so no callback reaches the destroyed activity.
        pendingCalls.forEach {
            it.cancel()
        }
    }

    override fun onPause() {
        // Telemetry stops before super.onPause each time the screen leaves the foreground.
        SignalRManager.stopTelemetry()
        super.onPause()
    }

    override fun onResume() {

        // Resubscribes only when the monitor flag is off and a vehicle id exists;
        // subscribeTelemetry itself also skips demo mode.
        if (!SignalRManager.monitorEnabled && App.vehicleId != null) subscribeTelemetry()
        super.onResume()
        // Passing 0, 0 removes the transition animation when the screen comes back.
        overridePendingTransition(0, 0)
    }

    override fun onResponse(
        call: Call<String>,
        response: Response<String>
    ) {

        DebugLog.logDebug(response.code().toString(), javaClass)
        DebugLog.logDebug(response.message(), javaClass)
        DebugLog.logDebug(response.raw().toString(), javaClass)

        // Responses are matched by text: only one whose raw description contains "/monitor" goes
        // on; others are logged and dropped.
        if (!response.raw().toString().contains("/monitor")) return


        // A 200 response passes its body to SignalRManager.initTelemetryHub; other codes get only
        // the logging above.
        if (response.code() == 200) {
            response.body().apply {
                SignalRManager.initTelemetryHub(response.body())
            }
        } else response.code().toString()
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        // A failed request is only printed.
        t.printStackTrace()

    }

    override fun onBackPressed() {

        // Back from any tab after the first returns to tab 0; only from tab 0 does it leave the
        // screen.
        if (viewPager.currentItem > 0) {
            tabLayout.getTabAt(0)?.select()
        } else {
            super.onBackPressed()
            finish()
        }
    }

    fun selectTab(tabClass: Class<*>) {
        // Matches the exact class, so a subclass is not found; with no match indexOfFirst gives
        // -1, getTabAt returns null and nothing is selected.
        tabLayout.getTabAt(tabsAdapter.fragments.indexOfFirst { it::class.java == tabClass })?.select()
    }

}
