/*
 * Shows one alert notification in detail: a header with the vehicle's plate or VIN, the alert's
 * title, time and body, and, when the alert has a position, a map with a marker there and the
 * vehicle's route for the alert's day. onCreate reads the alert from the launching intent, starts
 * the map set-up and, outside demo mode, a location-history request covering the alert's whole
 * calendar day. The map and the request can finish in either order, so both end by calling
 * showRoute, with routePoints and routePolyline carrying the data between them. setLoading drives
 * a loading overlay with a countdown timer, and onDestroy stops the request and timer and releases
 * the map.
 */
package app.squadron.ui.notifications

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentContainerView
import app.squadron.App
import app.squadron.analytics.AnalyticsLogger
import app.squadron.util.AppUtils
import app.squadron.util.DebugLog
import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import app.squadron.isuzu.R
import app.squadron.ui.BlockBottom
import app.squadron.ui.BlockHeader
import app.squadron.ui.notifications.entities.NotificationsLogListItem
import com.google.android.libraries.maps.CameraUpdateFactory
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.SupportMapFragment
import com.google.android.libraries.maps.model.BitmapDescriptorFactory
import com.google.android.libraries.maps.model.JointType
import com.google.android.libraries.maps.model.LatLng
import com.google.android.libraries.maps.model.MarkerOptions
import com.google.android.libraries.maps.model.Polyline
import com.google.android.libraries.maps.model.PolylineOptions
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class NotificationsLogDetailsScreen : AppCompatActivity() {

    private var googleMap: GoogleMap? = null
    private var routePolyline: Polyline? = null
    private var mapFragment: SupportMapFragment? = null
    private val apiService = ApiClient.getRetrofit(0, true, true).create(ApiService::class.java)
    private val disposables = CompositeDisposable()
    /**
     * Route for the alert's day, set on the main thread when the history request succeeds; until
     * then it stays empty and showRoute draws nothing.
     */
    var routePoints: List<LatLng> = emptyList()
    private var countDownTimer: CountDownTimer? = null
    /**
     * Rises with each timer tick, about once a second over the 8-second window, and goes back to 0
     * whenever loading is switched off.
     */
    var retryCount = 0

    /**
     * Read on first access in onCreate; the launching intent must carry this parcelable under
     * NOTIFICATION_ITEM, otherwise the !! throws.
     */
    private val alertItem by lazy {
        intent.getParcelableExtra<NotificationsLogListItem.NotificationsLogListItemAlert>("NOTIFICATION_ITEM")!!
    }

    companion object {
        /**
         * Lets code that holds a screen instance redraw its route through the private showRoute.
         */
        fun updateRoutePolyline(screen: NotificationsLogDetailsScreen) = screen.showRoute()
    }

    /**
     * Needs both the points and the map. If points arrive before the map is ready, the map
     * callback's own call draws them; if the map is ready first, the request's success draws them.
     * The polyline stays null until the map callback creates it, hence the safe calls.
     */
    private fun showRoute() {
        if (routePoints.isNotEmpty() && googleMap != null) {
            routePolyline?.points = routePoints
            routePolyline?.isVisible = true
        }
    }

    /**
     * Shows or hides the overlay and starts a fresh 8-second timer when showing, so the overlay
     * hides on its own even if no result comes. For example, if the map callback turns loading on
     * after the request has already finished, the overlay stays up for 8 seconds and then onFinish
     * hides it.
     */
    private fun setLoading(isLoading: Boolean) {
        findViewById<Group>(R.id.loading_group).visibility = if (isLoading) View.VISIBLE else View.GONE
        // Cancelling first means a second call replaces the previous timer rather than adding
        // another.
        countDownTimer?.cancel()
        if (isLoading) {
            val timer = object : CountDownTimer(8000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    retryCount++
                }

                override fun onFinish() {
                    setLoading(false)
                }
            }
            countDownTimer = timer
            timer.start()
        } else {
            retryCount = 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notifications_log_details)

        val header = BlockHeader(this)
        val headerContainer = findViewById<FrameLayout>(R.id.toolbar_container)
        headerContainer.addView(header)
        // The plate number is used when present; both a null and an empty plate fall back to the
        // VIN.
        header.setHeaderText(
            if (alertItem.plateNumber.isNullOrEmpty())
                alertItem.vinNumber
            else
                alertItem.plateNumber
        )
        header.backButton = false

        val bottom = BlockBottom(this, 2)
        val bottomContainer = findViewById<FrameLayout>(R.id.bottom_nav_container)
        bottomContainer.addView(bottom)

        findViewById<TextView>(R.id.notification_title).text = alertItem.title
        findViewById<TextView>(R.id.notification_time).text = alertItem.date
        findViewById<TextView>(R.id.notification_text).text = alertItem.body

        // The map is set up on every creation, including recreation, since markers and the route
        // polyline are not kept by the map fragment.
        run {
            // A zero latitude or a zero longitude counts as no position: the map view is hidden
            // and no marker or polyline is made, so showRoute never draws.
            if (alertItem.latitude != 0.0 && alertItem.longitude != 0.0) {
                val latitude = alertItem.latitude
                val longitude = alertItem.longitude
                mapFragment = supportFragmentManager.findFragmentById(R.id.map_view) as SupportMapFragment
                // Runs once the map is ready; storing it in googleMap is what lets showRoute draw
                // from then on.
                mapFragment!!.getMapAsync { this@NotificationsLogDetailsScreen.googleMap = it
                    // скрыть панель инструментов карты
                    this@NotificationsLogDetailsScreen.googleMap!!.uiSettings.isMapToolbarEnabled = false

                    // Centers on the alert's position at zoom 15 with no animation.
                    it.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 15f))
                    // The anchor of 0.45 by 0.45 places the icon's near-center point on the
                    // alert's position.
                    val options = MarkerOptions()
                        .position(LatLng(latitude, longitude))
                        .icon(
                            BitmapDescriptorFactory.fromBitmap(
                                BitmapFactory.decodeResource(resources, R.drawable.auto_head)
                            )
                        )
                        .anchor(0.45f, 0.45f)
                    it.addMarker(options)
                    // Created empty and hidden; showRoute later supplies the points and makes it
                    // visible.
                    routePolyline = it.addPolyline(
                        PolylineOptions()
                            .jointType(JointType.ROUND)
                            .width(10f)
                            .visible(false)
                    )
                    // Draws the route now in case the history request finished before the map was
                    // ready.
                    showRoute()
                    if (!App.demoMode) {
                        // Shows the overlay while the map is filled and restarts the 8-second
                        // timer.
                        setLoading(true)
                    } }
            } else {
                findViewById<FragmentContainerView>(R.id.map_view).visibility = View.GONE
            }
        }

        // The history request is made on every creation, including recreation, as is the map set-up.
        if (!App.demoMode) {
            val vehicleId = alertItem.vehicleId
            val date = alertItem.date
            // An empty date sends no request, so the route stays empty.
            if (date.isNotEmpty()) {
                // Asks for the alert's day from 00:00:00 to 23:59:59 in the device's time zone.
                // The request runs on the IO scheduler and results return on the main thread,
                // where doFinally hides loading after success, error or disposal. The mapping
                // joins the points of all response entries in order and drops any with a zero
                // latitude or longitude; errors are only logged, and the route then stays hidden.
                val disposable = apiService.getLocationHistory(
                    vehicleId,
                    formatDateWithTime(date, 0, 0, 0),
                    formatDateWithTime(date, 23, 59, 59)
                )
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe { setLoading(true) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { setLoading(false) }
                    .map { response ->
                        response.flatMap { it.points }
                            .filter { it.latitude.toDouble() != 0.0 && it.longitude.toDouble() != 0.0 }
                            .map { LatLng(it.latitude.toDouble(), it.longitude.toDouble()) }
                    }
                    .subscribe({ points ->
                        routePoints = points
                        showRoute()
                    }, { error ->
                        DebugLog.log(error.toString(), this@NotificationsLogDetailsScreen.javaClass)
                    })
                // Kept so onDestroy can dispose the request if it is still running.
                disposables.add(disposable)
            }
        }
    }

    // Дата уведомления с заменённым временем суток, в формате для запроса истории
    private fun formatDateWithTime(dateString: String, hour: Int, minute: Int, second: Int): String {
        // Expects the notification's date text as dd.MM.yyyy HH:mm in the device locale; the
        // pattern has no seconds, so they parse as zero.
        val date = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).parse(dateString)
        if (date != null) {
            val calendar = Calendar.getInstance(TimeZone.getDefault())
            calendar.time = date
            // Example: a date at 14:30 with arguments 23, 59, 59 becomes 23:59:59 on the same day,
            // and with 0, 0, 0 it becomes that day's midnight.
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.SECOND, second)
            val formatted = AppUtils.formatIsoDate(calendar.time)
            if (formatted != null) {
                return formatted
            }
        }
        // Reached when no formatted value is produced; the request then gets an empty bound.
        return ""
    }

    /**
     * Stops the request and the timer, clears the map's markers and polyline, turns off the
     * my-location layer (the annotation silences the permission check on that setter), and
     * destroys the map fragment.
     */
    @SuppressLint("MissingPermission")
    override fun onDestroy() {
        super.onDestroy()

        disposables.dispose()
        countDownTimer?.cancel()
        countDownTimer = null

        googleMap?.clear()
        googleMap?.isMyLocationEnabled = false

        mapFragment?.onDestroy()
        mapFragment = null
    }

    override fun onResume() {
        super.onResume()

        // Logs the screen view on every resume, including returns from other screens.
        AnalyticsLogger.logScreen("NotificationsHistoryDetails", javaClass.simpleName)
    }
}
