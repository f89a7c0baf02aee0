/*
 * Loads the alerts history page by page. loadedCount is the offset of the next page, request is
 * the one call allowed in flight, and onRefresh resets both, along with the adapter and the scroll
 * listener, before loading again. onResume triggers that refresh, so the first page loads there
 * rather than in onCreate, and every return from the filter screen reloads. The scroll listener
 * asks for further pages. Each result is mapped to list items with a date, a position and a VIN,
 * and showEmptyState adds or removes the no-data block.
 */
package app.squadron.ui.notifications

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.database.DatabaseSaveHelper
import app.squadron.Network.response.AlertsHistoryItem
import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import app.squadron.dialogs.EndlessScrollListener
import app.squadron.isuzu.R
import app.squadron.ui.BlockBottom
import app.squadron.ui.BlockHeader
import app.squadron.ui.NoDataBlock
import app.squadron.ui.notifications.entities.NotificationsLogFilter
import app.squadron.ui.notifications.entities.NotificationsLogListItem.NotificationsLogListItemAlert
import app.ui.notifications.adapter.NotificationsLogAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Notifications tab of the bottom navigation: the alerts history in pages of PAGE_SIZE with day
 * headers, limited to the alert types saved by NotificationsLogFilterScreen (all types when none is
 * saved). A tap on an alert opens NotificationsLogDetailsScreen.
 */
class NotificationsLogScreen : AppCompatActivity(), NotificationsLogAdapter.AlertClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    lateinit var adapter: NotificationsLogAdapter
    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var scrollListener: EndlessScrollListener
    lateinit var apiService: ApiService
    /**
     * Null before the first load. A finished or disposed request counts as idle for loadAlerts.
     */
    var request: Disposable? = null
    var noDataBlock: NoDataBlock? = null
    /**
     * Offset of the next page: after two full pages of 20 it is 40.
     */
    var loadedCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications_log)
        val parent = findViewById<LinearLayout>(R.id.parentLayout)
        val header = BlockHeader(this)
        parent.addView(header, 0)
        header.setHeaderText(getString(R.string.tab_notifications))
        header.setBackButton(false)
        parent.addView(BlockBottom(this, 2))

        apiService = ApiClient.getRetrofit(0, true, true).create(ApiService::class.java)
        adapter = NotificationsLogAdapter(this)
        val list = findViewById<RecyclerView>(R.id.notifications_list)
        val layoutManager = LinearLayoutManager(this)
        list.layoutManager = layoutManager
        list.adapter = adapter
        scrollListener = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?) {
                // The page number is ignored, because loadedCount already marks where the next
                // page starts.
                loadAlerts()
            }
        }
        list.addOnScrollListener(scrollListener)
        refreshLayout = findViewById(R.id.swipeRefreshLayout)
        refreshLayout.setOnRefreshListener(this)
        findViewById<TextView>(R.id.filter_button).setOnClickListener {
            startActivity(Intent(this, NotificationsLogFilterScreen::class.java))
        }
    }

    /** The filter may have changed on the filter screen, so the list starts again. */
    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    override fun onRefresh() {
        // Disposing first ends a page that is still loading, so its result cannot land in the
        // cleared list, and it also lets the guard in loadAlerts pass.
        request?.dispose()
        loadedCount = 0
        adapter.items = ArrayList()
        adapter.notifyDataSetChanged()
        scrollListener.resetState()
        loadAlerts()
    }

    fun loadAlerts() {
        // Skips while a call is in flight. A Single's subscription reports itself disposed once it
        // has succeeded or failed, so the next page can then load.
        if (request?.isDisposed == false) return
        refreshLayout.isRefreshing = true
        request = apiService.getAlertsHistory(loadedCount, PAGE_SIZE, savedAlertTypes())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ alerts ->
                refreshLayout.isRefreshing = false
                loadedCount += alerts.size
                adapter.setItems(alerts.map { toListItem(it) })
                // Checked against everything the adapter holds, not just this page.
                showEmptyState(adapter.items.isEmpty())
            }, { error ->
                error.printStackTrace()
                refreshLayout.isRefreshing = false
                // A failure leaves the offset unchanged, so the next scroll or refresh asks for
                // the same page again.
                showEmptyState(adapter.items.isEmpty())
            })
    }

    /** The alert type ids checked on the filter screen, or null for all types. */
    fun savedAlertTypes(): List<Int>? {
        val json = getSharedPreferences("SETTINGS", MODE_PRIVATE).getString("NOTIFICATIONS_FILTER", null) ?: return null
        val filters: List<NotificationsLogFilter> = Gson().fromJson(json, object : TypeToken<List<NotificationsLogFilter>>() {}.type)
        // Ids that are not integers are dropped, so "3" and "x" give [3]. If none remain the
        // result is null rather than an empty list.
        return filters.mapNotNull { it.id.toIntOrNull() }.ifEmpty { null }
    }

    /**
     * The date in the form NotificationsLogDetailsScreen reads ("dd.MM.yyyy HH:mm", local time;
     * empty when the server's date does not parse). The position is [latitude, longitude]; the VIN
     * comes from the cached car list, for alerts of cars without a plate number.
     */
    fun toListItem(alert: AlertsHistoryItem): NotificationsLogListItemAlert {
        // The server's date is read as GMT, and the output formats below use the device's zone and
        // locale, so each alert shows local time.
        val input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        input.timeZone = TimeZone.getTimeZone("GMT")
        val date = try {
            // A date that fails to parse lands in the catch and leaves every date field empty.
            input.parse(alert.date)
        } catch (e: Exception) {
            null
        }
        // Index 1 of position feeds longitude and index 0 feeds latitude. A missing position entry
        // becomes 0.0, and a missing address or body becomes an empty string, so the item never
        // holds these as null.
        return NotificationsLogListItemAlert(
            vehicleId = alert.vehicleId,
            plateNumber = alert.plateNumber,
            vinNumber = vins()[alert.vehicleId] ?: "",
            date = date?.let { SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(it) } ?: "",
            monthAndDay = date?.let { SimpleDateFormat("d MMMM", Locale.getDefault()).format(it) } ?: "",
            longitude = alert.position?.getOrNull(1) ?: 0.0,
            latitude = alert.position?.getOrNull(0) ?: 0.0,
            address = alert.address ?: "",
            title = alert.title,
            body = alert.body ?: ""
        )
    }

    /**
     * Cached for the life of the activity, so the car list is read from the database once and cars
     * saved later are not seen.
     */
    private var vinsById: Map<String, String>? = null

    private fun vins(): Map<String, String> = vinsById ?: run {
        val helper = DatabaseSaveHelper(this, "car_list")
        // Cars missing an id or a VIN are left out. If two cars share an id, associate keeps the
        // later one.
        val map = helper.loadCarItems().filter { it.vehicleID != null && it.vehicleVIN != null }
            .associate { it.vehicleID!! to it.vehicleVIN!! }
        helper.close()
        vinsById = map
        map
    }

    fun showEmptyState(show: Boolean) {
        val frame = findViewById<FrameLayout>(R.id.swipeFrameLayout)
        // At most one block is added, and it is removed once items appear.
        if (show && noDataBlock == null) {
            noDataBlock = NoDataBlock(this, false).also {
                it.setHeaderText(getString(R.string.no_data))
                frame.addView(it)
            }
        } else if (!show && noDataBlock != null) {
            frame.removeView(noDataBlock)
            noDataBlock = null
        }
    }

    override fun onAlertClick(item: NotificationsLogListItemAlert) {
        val intent = Intent(this, NotificationsLogDetailsScreen::class.java)
        // The whole item is passed in the intent under NOTIFICATION_ITEM.
        intent.putExtra("NOTIFICATION_ITEM", item)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        request?.dispose()
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
