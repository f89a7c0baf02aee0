/*
 * Lets the user choose which alert types the notifications log shows. onCreate restores the
 * checked types from JSON saved under NOTIFICATIONS_FILTER in the SETTINGS preferences. It then
 * fills a list with an all-types row followed by one row per entry of notificationLabels. Each tap
 * arrives through onFilterSelected, which toggles rows and recomputes the aggregate row with
 * selectFilterType. It then saves the checked alert rows back as JSON, so the choice is stored on
 * every tap and the Done button only closes the screen.
 */
package app.squadron.ui.notifications

import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.squadron.util.AppUtils
import app.squadron.analytics.AnalyticsLogger
import app.squadron.util.DebugLog
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.squadron.isuzu.R
import app.ui.notifications.adapter.NotificationsLogFilterAdapter
import app.squadron.ui.notifications.entities.NotificationsLogFilter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class NotificationsLogFilterScreen : AppCompatActivity(), NotificationsLogFilterAdapter.FilterSelectListener {

    /**
     * A single alert row flips its own check and then has the all-types row recomputed from the
     * rows that follow it.
     */
    override fun onFilterSelected(position: Int, item: NotificationsLogFilter) {
        when (item.type) {
            NotificationsLogFilter.FilterType.ALERTS_ALL -> {
                // True only when no row at all is checked, the all-types row included, so tapping
                // all-types clears a partly or fully checked list and checks every row of an empty
                // one.
                val shouldCheckAll = typesAdapter.items.none { it.isChecked }
                typesAdapter.setItems(typesAdapter.items.map {
                    it.copy(isChecked = shouldCheckAll)
                })
                selectFilterType(item.type)
            }
            NotificationsLogFilter.FilterType.ALERT -> {
                typesAdapter.updateItem(position, item.copy(isChecked = !item.isChecked))
                selectFilterType(NotificationsLogFilter.FilterType.ALERTS_ALL)
            }
            NotificationsLogFilter.FilterType.VEHICLE -> {
                vehiclesAdapter.updateItem(position, item.copy(isChecked = !item.isChecked))
                selectFilterType(NotificationsLogFilter.FilterType.VEHICLES_ALL)
            }
            NotificationsLogFilter.FilterType.VEHICLES_ALL -> {
                val shouldShowAll = vehiclesAdapter.items.none { it.isChecked }
                vehiclesAdapter.setItems(vehiclesAdapter.items.map {
                    // Unlike the types branch, this also clears isSomeChecked on every row.
                    it.copy(isChecked = shouldShowAll, isSomeChecked = false)
                })
                selectFilterType(item.type)
            }
        }

        // Only checked ALERT rows are saved, so the all-types row and vehicle rows never reach
        // storage, and an empty selection is saved as an empty JSON array.
        val sharedPreferences = SharedPrefsStorage(applicationContext)
        val settingsManager = SettingsManager(sharedPreferences)
        val checkedFilters = typesAdapter.items.filter { it.isChecked && it.type == NotificationsLogFilter.FilterType.ALERT }
        val gson = Gson()
        val jsonString = gson.toJson(checkedFilters)
        settingsManager.storage.saveString(jsonString, "NOTIFICATIONS_FILTER")
    }

    private lateinit var typesFilters: List<NotificationsLogFilter>
    private lateinit var typesAdapter: NotificationsLogFilterAdapter

    private lateinit var vehiclesAdapter: NotificationsLogFilterAdapter

    companion object {

        /**
         * Alert type ids with the label shown for each. mapOf keeps insertion order, so the list
         * rows appear in this order, and saved filters are matched on these ids.
         */
        val notificationLabels = mapOf(
            "9" to R.string.notifications_lost_signal,
            "22" to R.string.notifications_tcu_lost_signal,
            "4" to R.string.notifications_speeding,
            "15" to R.string.geofence_entrance,
            "16" to R.string.geofence_exit,
            "1" to R.string.notifications_engine_start,
            "2" to R.string.notifications_remote_engine
        )

    }

    /**
     * Sets the aggregate row for ALERTS_ALL or VEHICLES_ALL from the other rows of its adapter;
     * any other type returns at once. Over the seven alert rows, all seven checked gives a checked
     * aggregate, none gives an unchecked one that is not partial, and three gives an unchecked,
     * partial one. The aggregate row must be in the adapter, because first throws otherwise.
     */
    fun selectFilterType(type: NotificationsLogFilter.FilterType) {
        val adapter = when(type) {
            NotificationsLogFilter.FilterType.ALERTS_ALL -> typesAdapter
            NotificationsLogFilter.FilterType.VEHICLES_ALL -> vehiclesAdapter
            else -> return
        }
        val filter = adapter.items.first { it.type == type }
        val index = adapter.items.indexOf(filter)
        // Rows are compared by value, which leaves out the aggregate row. With no other rows, all
        // is true and the aggregate becomes checked.
        val otherItems = adapter.items.filter { it != filter }
        val update = if (otherItems.all { it.isChecked }) {
            filter.copy(isChecked = true)
        } else if (otherItems.none { item -> item.isChecked }) {
            filter.copy(isChecked = false, isSomeChecked = false)
        } else {
            filter.copy(isChecked = false, isSomeChecked = true)
        }
        adapter.updateItem(index, update)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notifications_log_filter)

        // Mode 0 is Context.MODE_PRIVATE; the JSON is read straight from these preferences.
        val sharedPreferences = applicationContext.getSharedPreferences("SETTINGS", 0)
        var filtersJson: String? = null
        if (sharedPreferences.contains("NOTIFICATIONS_FILTER")) {
            DebugLog.log(
                "GET DATA: " + sharedPreferences.getString("NOTIFICATIONS_FILTER", "null"),
                SharedPrefsStorage::class.java
            )
            filtersJson = sharedPreferences.getString("NOTIFICATIONS_FILTER", null)
        } else {
            DebugLog.log("NO DATA: NOTIFICATIONS_FILTER", SharedPrefsStorage::class.java)
        }
        // A missing key leaves this list empty, so every alert row starts unchecked.
        val currentFilters: List<NotificationsLogFilter> = filtersJson?.let {
            Gson().fromJson<List<NotificationsLogFilter>>(it, object : TypeToken<List<NotificationsLogFilter>>() {}.type)
        } ?: emptyList()

        // Restored rows are matched to saved filters by type and id only, so the titles stored in
        // the JSON have no effect on the restored state.
        typesFilters = listOf(
            NotificationsLogFilter(
                type = NotificationsLogFilter.FilterType.ALERTS_ALL,
                id = "",
                title = getString(R.string.notifications_log_filter_all_types)
            )
        ) + notificationLabels.map { (id, labelRes) ->
            NotificationsLogFilter(
                type = NotificationsLogFilter.FilterType.ALERT,
                id = id,
                title = getString(labelRes),
                isChecked = currentFilters.any { it.type == NotificationsLogFilter.FilterType.ALERT && it.id == id }
            )
        }
        // This screen serves the adapter as both its context and its tap listener.
        typesAdapter = NotificationsLogFilterAdapter(this, this)

        typesAdapter.setItems(typesFilters)
        findViewById<ListView>(R.id.notification_types_list).adapter = typesAdapter
        AppUtils.fitListViewHeight(findViewById(R.id.notification_types_list))

        // Must run after the adapter has its items, so that the all-types row shows a state that
        // matches the restored rows.
        selectFilterType(NotificationsLogFilter.FilterType.ALERTS_ALL)

        // Closing needs no save, since every tap has already stored the selection.
        findViewById<TextView>(R.id.done_button).setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()

        // Logs the screen view on every resume.
        AnalyticsLogger.logScreen("NotificationsHistoryFilter", javaClass.simpleName)
    }
}
