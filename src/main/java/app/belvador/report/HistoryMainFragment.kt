/*
 * Shows a day's summary page: time on routes, at stops and in unknown states, mileage, fuel
 * consumption and the driving-style mark bubble. Callers store items, mark and fuelData on it.
 * setMark and setFuelData redraw only when a view exists, and onViewCreated replays whatever was
 * stored. updateSummary reads views through requireView, so it needs a created view. It either
 * hides the consumption rows when noConsumptionToday is set or hands off to showConsumption.
 */
package app.belvador.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import app.squadron.Network.response.HistoryItem
import app.squadron.isuzu.R
import app.squadron.ui.StatsBubbleBelvaDor
import app.squadron.ui.history.models.FuelData
import app.squadron.util.AppUtils

import java.util.Date

class HistoryMainFragment : Fragment() {
    lateinit var drivingBubble: StatsBubbleBelvaDor
    /**
     * History entries summed by updateSummary. A non-empty list is also what lets showConsumption
     * draw.
     */
    var items = emptyList<HistoryItem>()
    /**
     * Mark shown in the bubble. Per updateBubble, null means loading and -1.0 means no data.
     */
    internal var mark: Double? = null
    internal var fuelData: FuelData? = null
    var noConsumptionToday = false
    var showNoDataOnLoad = false
    /**
     * Consumption titles and values, collected in onViewCreated and shown or hidden as one group.
     */
    var consumptionViews: List<View> = emptyList()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val thickness = AppUtils.dpToPx(context, 3f).toFloat()
        val bubble = StatsBubbleBelvaDor(context, 80, 18, 12)
        AppUtils.getThemeValue(bubble.context, R.attr.bubbleFuelColor)
        val backColor = AppUtils.getThemeValue(bubble.context, R.attr.disabled_color)

        bubble.backCircle.setColor(backColor)
        bubble.setMaxProgressBarValue(100.0)
        bubble.setRingThickness(thickness, thickness)
        bubble.setCurrentProgressBarValue(-1.0)
        bubble.setHeaderText(getString(R.string.history_bubble_driving_style))
        drivingBubble = bubble
        return inflater.inflate(R.layout.fragment_history_item_main, container, false)
    }

    /**
     * Sums durations per item state. Route items also add their distance to mileage, and items
     * with no type are skipped. For example, route items of 30 and 45 minutes with distances 12
     * and 8 give 75 minutes of route time and a mileage of 20.
     */
    fun updateSummary() {
        var routeAccum: Long = 0
        var stopAccum: Long = 0
        var unknownAccum: Long = 0
        var mileageAccum = 0
        for (item in items) {
            val type = item.type ?: continue
            // state ordinals: 0 route, 1 and 2 stops, 3 unknown
            when (type.ordinal) {
                0 -> {
                    routeAccum += durationMillis(item)
                    mileageAccum += item.distance
                }

                1, 2 -> stopAccum += durationMillis(
                    item
                )

                3 -> unknownAccum += durationMillis(item)
                else -> {}
            }
        }
        (requireView().findViewById<TextView>(R.id.route_time)).setText(formatDuration(routeAccum))
        (requireView().findViewById<TextView>(R.id.stops_time)).setText(formatDuration(stopAccum))
        (requireView().findViewById<TextView>(R.id.unknown_time)).setText(
            formatDuration(
                unknownAccum
            )
        )
        (requireView().findViewById<TextView>(R.id.mileage_text))
            .setText(getString(R.string.history_mileage_value, mileageAccum))
        (requireView().findViewById<TextView>(R.id.no_data)).setVisibility(View.GONE)
        (requireView().findViewById<LinearLayout>(R.id.titles_cont)).setVisibility(
            View.VISIBLE
        )
        (requireView().findViewById<LinearLayout>(R.id.values_cont)).setVisibility(
            View.VISIBLE
        )


        if (noConsumptionToday) {
            if (view != null) for (view in consumptionViews) view.visibility = View.GONE
            (requireView().findViewById<TextView>(R.id.no_consumption_today)).setVisibility(
                View.VISIBLE
            )
        } else showConsumption()
    }

    fun durationMillis(item: HistoryItem): Long {
        val start = item.parseStartDate()
        val end = item.parseEndDate()
        // An item missing either timestamp counts as zero time, so the sum still completes.
        if (start == null || end == null) return 0
        return end.time - start.time
    }

    /**
     * AppUtils.formatDuration takes two dates, so the span is laid from now to now plus millis. A
     * span of zero or less, or a null result, shows as 0 minutes.
     */
    fun formatDuration(millis: Long): String {
        val start = Date()
        return if (millis > 0) {
            val end = Date(System.currentTimeMillis() + millis)
            AppUtils.formatDuration(context, start, end)
                ?: getString(R.string.unit_value_minutes, 0)
        } else getString(R.string.unit_value_minutes, 0)
    }

    /**
     * Like setFuelData, this only stores the value when no view exists, and onViewCreated draws it
     * later.
     */
    fun setMark(value: Double) {
        mark = value
        if (view != null) updateBubble()
    }

    fun setFuelData(data: FuelData) {
        fuelData = data
        if (view != null) showConsumption()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateBubble()
        val container: FrameLayout = requireView().findViewById(R.id.bubble_cont)
        container.addView(drivingBubble)
        // Collected before updateSummary runs, so a summary built during view creation hides or
        // shows these views too.
        consumptionViews = listOf(
            requireView().findViewById(R.id.consumption_title),
            requireView().findViewById(R.id.consumption_title_middle_divider),
            requireView().findViewById(R.id.avg_consumption_title),
            requireView().findViewById(R.id.consumption_value),
            requireView().findViewById(R.id.consumption_value_middle_divider),
            requireView().findViewById(R.id.avg_consumption_value)
        )
        // Items win over the no-data flag. With neither, the layout stays as inflated.
        if (items.isNotEmpty()) updateSummary() else if (showNoDataOnLoad) showNoData()
    }

    private fun updateBubble() {
        if (mark != null) {
            // -1.0 stands for a day without a mark and shows the no-data bubble. Any other value
            // fills the ring out of 100.
            if (mark == -1.0) {
                drivingBubble.showNoData()
            } else {
                drivingBubble.setCurrentProgressBarValue(mark!!)
                drivingBubble.setLoading(false)
            }
        } else drivingBubble.setLoading(true)
    }

    private fun showConsumption() {
        // Fuel data that arrives before any items is only stored. It is drawn when updateSummary
        // later runs with items.
        if (items.isEmpty()) return
        (requireView().findViewById<TextView>(R.id.no_consumption_today)).setVisibility(
            View.GONE
        )
        val data = fuelData
        // Without fuel data, the rows keep their current visibility. A zero total or zero average
        // shows the no-data text instead of 0 litres.
        if (data != null) {
            (requireView().findViewById<TextView>(R.id.consumption_value)).text =
                if (data.consumption != 0) getString(
                    R.string.unit_value_litres_int,
                    data.consumption
                )
                else getString(R.string.history_driving_style_no_data)
            (requireView().findViewById<TextView>(R.id.avg_consumption_value)).text =
                if (data.averageConsumption != 0.0f) getString(
                    R.string.unit_value_litres,
                    data.averageConsumption
                )
                else getString(R.string.history_driving_style_no_data)
            for (view in consumptionViews) view.visibility = View.VISIBLE
        }
    }

    /**
     * Swaps the summary for the no-data text and leaves the mark bubble as it is.
     */
    fun showNoData() {
        (requireView().findViewById<LinearLayout>(R.id.titles_cont)).setVisibility(
            View.GONE
        )
        (requireView().findViewById<LinearLayout>(R.id.values_cont)).setVisibility(
            View.GONE
        )
        (requireView().findViewById<TextView>(R.id.no_data)).setVisibility(View.VISIBLE)
        (requireView().findViewById<TextView>(R.id.no_consumption_today)).setVisibility(
            View.GONE
        )

    }
}
