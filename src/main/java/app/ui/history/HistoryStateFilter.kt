package app.ui.history

import app.squadron.Network.response.HistoryItem
import io.reactivex.rxjava3.functions.Function

object HistoryStateFilter : Function<List<HistoryItem>, List<HistoryItem>> {

    /**
     * Returns a new list in input order; an empty input gives an empty list.
     */
    override fun apply(items: List<HistoryItem>): List<HistoryItem> {
        val filtered = arrayListOf<HistoryItem>()
        for (item in items) {
            // Keeps parking states and items with points, as long as they have a start address
            val validation = ((item.type == HistoryItem.StateType.PARKING && item.points.isEmpty())
                    || (item.points.isNotEmpty())) && item.startAddress.isNotEmpty
            // Parking items with no points pass, but any item with a blank start address is
            // dropped.
            if (validation) {
                filtered.add(item)
            }
        }
        return filtered
    }
}
