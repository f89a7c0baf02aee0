/*
 * Filters the server's history items down to those that can be drawn and moves their start and end
 * dates from GMT to local time through AppUtils. fetchHistory uses it as a map step, so every
 * history list shown or cached has passed through it.
 */
package app.belvador.report

import app.squadron.Network.response.HistoryItem
import app.squadron.util.AppUtils

object HistoryItemMapper : io.reactivex.rxjava3.functions.Function<List<HistoryItem>, List<HistoryItem>> {

    override fun apply(items: List<HistoryItem>): List<HistoryItem> {
        // PARKING and STOP need start coordinates, ROUTE needs at least one point and UNKNOWN
        // needs both ends; any other type is dropped.
        val filtered = items.filter { item ->
            when {
                item.type == HistoryItem.StateType.PARKING -> !item.isStartCoordsEmpty()
                item.type == HistoryItem.StateType.STOP -> !item.isStartCoordsEmpty()
                item.type == HistoryItem.StateType.ROUTE -> item.points.isNotEmpty()
                item.type == HistoryItem.StateType.UNKNOWN ->
                    !(item.isStartCoordsEmpty() || item.isEndCoordsEmpty())

                else -> false
            }
        }

        return filtered.map { item ->
            item.copy(
                startDate = AppUtils.convertGmtToLocal(item.startDate),
                endDate = AppUtils.convertGmtToLocal(item.endDate)
            )
        }
    }
}
