/*
 * Shows route history as a list with two row layouts. Trip rows show the route length and the
 * start and end addresses and times. Static rows cover stops, unknown parts and parking, and show
 * an icon, a duration and a time period. getItemViewType picks the layout from the item's class,
 * and onBindViewHolder fills the matching holder from the same items list.
 */
package app.squadron.ui.history.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.squadron.isuzu.R
import app.squadron.util.AppUtils

class HistoryRouteAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every callback reads this list by position, so the count and view types follow whatever list
     * is assigned here.
     */
    var items: List<app.squadron.ui.history.models.HistoryRouteItem> = listOf()

    /**
     * Static subclasses such as stops and unknown parts also match the second check and get type
     * 1; any other item throws.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        if (item is app.squadron.ui.history.models.HistoryRouteItem.HistoryRouteItemRoute) return 0
        if (item is app.squadron.ui.history.models.HistoryRouteItem.HistoryRouteItemStatic) return 1
        throw NoWhenBranchMatchedException()
    }

    /**
     * getItemViewType only produces 0 and 1; any other type raises an Error.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> RouteViewHolder(inflater.inflate(R.layout.list_item_history_route, parent, false))
            1 -> StaticViewHolder(inflater.inflate(R.layout.list_item_history_static, parent, false))
            else -> throw Error("Unknown view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (item is app.squadron.ui.history.models.HistoryRouteItem.HistoryRouteItemRoute) {
            // The cast holds because getItemViewType gave this position type 0, so
            // onCreateViewHolder built a RouteViewHolder.
            val routeHolder = holder as RouteViewHolder
            val hrir = item
            routeHolder.routeLengthView.text =
                    routeHolder.rootView.context.getString(R.string.history_mileage_value, hrir.routeLength)
            // A blank address is shown as a dash rather than an empty line.
            routeHolder.addressFromView.text = if (hrir.addressFrom.isNotBlank()) {
                hrir.addressFrom
            } else "—"
            routeHolder.addressFromTimeView.text = hrir.timeFrom
            routeHolder.addressToView.text = if (hrir.addressTo.isNotBlank()) {
                hrir.addressTo
            } else "—"
            routeHolder.addressToTimeView.text = hrir.timeTo
        } else if (item is app.squadron.ui.history.models.HistoryRouteItem.HistoryRouteItemStatic) {
            val staticHolder = holder as StaticViewHolder
            val hrisi = item
            val time = hrisi.dateFrom
            val endTime = hrisi.dateTo
            var period = hrisi.timeFrom
            val endPeriod = hrisi.timeTo
            // Stop and unknown items get their own icon and label; every other static item is
            // shown as parking.
            val iconStringPair = when (hrisi) {
                is app.squadron.ui.history.models.HistoryRouteItem.HistoryRouteItemStop -> R.drawable.map_icon_stop_circle to R.string.history_stop_time_value
                is app.squadron.ui.history.models.HistoryRouteItem.HistoryRouteItemUnknown -> R.drawable.ic_unknown_route_part to R.string.history_unknown_time_value
                else -> R.drawable.ic_parking_circle_21dp to R.string.history_parking_time_value
            }
            staticHolder.iconView.setImageResource(iconStringPair.first)
            // With both dates set, timeView shows the label with the duration between them, and
            // period becomes the two times joined by history_parking_period. Otherwise timeView is
            // emptied and period falls back to timeFrom, then timeTo, then an empty string.
            period = if (time != null && endTime != null) {
                staticHolder.timeView.text = staticHolder.context.getString(
                        iconStringPair.second, AppUtils.formatDuration(staticHolder.context, time, endTime))
                staticHolder.context.getString(R.string.history_parking_period, period, endPeriod)
            } else {
                // Emptied explicitly so a reused holder does not keep the duration from the row it
                // showed before.
                staticHolder.timeView.text = ""
                period ?: endPeriod ?: ""
            }
            staticHolder.periodView.text = period
        }
    }

    override fun getItemCount(): Int = items.size

    inner class RouteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView = view
        val routeLengthView: TextView = itemView.findViewById(R.id.route_length)
        val addressFromView: TextView = itemView.findViewById(R.id.address_from)
        val addressFromTimeView: TextView = itemView.findViewById(R.id.address_from_time)
        val addressToView: TextView = itemView.findViewById(R.id.address_to)
        val addressToTimeView: TextView = itemView.findViewById(R.id.address_to_time)
    }

    inner class StaticViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The time and icon ids come from androidx.media.R, so the static row layout must use
         * those same ids.
         */
        val timeView: TextView = itemView.findViewById(androidx.media.R.id.time)
        val periodView: TextView = itemView.findViewById(R.id.period)
        val iconView: ImageView = itemView.findViewById(androidx.media.R.id.icon)
        val context: Context = itemView.context
    }
}
