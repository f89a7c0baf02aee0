/*
 * Models timeline rows of route history: a driven route segment, or a stop, parking or unknown
 * interval. Every variant parses timestamp strings with per-instance formatters and formats them
 * as HH:mm for display. The derived properties recompute on each access.
 */
package app.squadron.ui.history.models

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

sealed class HistoryRouteItem {
    private val dateFormatFrom = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    private val dateFormatTo = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Throws ParseException instead of returning null when the text does not begin with the
     * yyyy-MM-dd'T'HH:mm:ss pattern.
     */
    fun toDate(value: String): Date? = dateFormatFrom.parse(value)
    /**
     * A null date gives null. Otherwise it gives hour and minute only, such as 14:05.
     */
    fun toTime(date: Date?): String? = date?.let { dateFormatTo.format(it) }

    data class HistoryRouteItemRoute(val addressFrom: String, val addressFromTime: String, val addressTo: String, val addressToTime: String, val routeLength: Int) : HistoryRouteItem() {
        val timeFrom: String? get() = toTime(toDate(addressFromTime))
        val timeTo: String? get() = toTime(toDate(addressToTime))
    }

    /**
     * Base for interval rows. The subclasses re-declare fromTime and toTime so that those fields
     * are part of their data-class equality.
     */
    abstract class HistoryRouteItemStatic(open val fromTime: String, open val toTime: String) : HistoryRouteItem() {
        val dateFrom: Date? get() = toDate(fromTime)
        val dateTo: Date? get() = toDate(toTime)
        val timeFrom: String? get() = toTime(dateFrom)
        val timeTo: String? get() = toTime(dateTo)
    }

    data class HistoryRouteItemStop(override val fromTime: String, override val toTime: String) : HistoryRouteItemStatic(fromTime, toTime)
    data class HistoryRouteItemParking(override val fromTime: String, override val toTime: String) : HistoryRouteItemStatic(fromTime, toTime)
    data class HistoryRouteItemUnknown(override val fromTime: String, override val toTime: String) : HistoryRouteItemStatic(fromTime, toTime)
}
