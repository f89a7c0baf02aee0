/*
 * Base for list adapters that swap in a new item list and let DiffUtil send fine-grained change
 * notifications.
 */
package app.squadron.ui.adapters

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class BaseDiffAdapter<ITEM, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    var items: MutableList<ITEM> = ArrayList()
    fun submitWithDiff(list: List<ITEM>?, diffCallback: DiffUtil.Callback) {
        // The items are replaced before diffing, so the callback must already hold the old list; a
        // null list clears the items.
        items = list?.toMutableList() ?: ArrayList()
        DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(this)
    }

    override fun getItemCount() = items.size
}
