/*
 * Shows notification alerts in a RecyclerView, grouped under date headers, and passes alert taps
 * to a listener. setItems appends a new page of alerts to the current items, adding a header
 * whenever the month and day change, and passes the merged list to submitWithDiff with an
 * equality-based diff callback. Headers use view type 0 and alerts use view type 1, and
 * onCreateViewHolder and onBindViewHolder use these to choose and fill the matching holder.
 */
package app.ui.notifications.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.squadron.isuzu.R
import app.squadron.ui.notifications.entities.NotificationsLogListItem
import app.squadron.ui.notifications.entities.NotificationsLogListItem.NotificationsLogListItemAlert
import app.squadron.ui.notifications.entities.NotificationsLogListItem.NotificationsLogListItemDate
import app.squadron.ui.adapters.BaseDiffAdapter
import app.squadron.ui.adapters.ListDiffCallback

class NotificationsLogAdapter(
    val callback: AlertClickListener
) : BaseDiffAdapter<NotificationsLogListItem, RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so it depends on these two subtypes covering every list
        // item; a new subtype also needs a layout case in onCreateViewHolder.
        return when (val item = items[position]) {
            is NotificationsLogListItemDate -> 0
            is NotificationsLogListItemAlert -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (item is NotificationsLogListItemDate) {
            (holder as DateViewHolder).titleView.text = item.title
        } else if (item is NotificationsLogListItemAlert) {
            val vh = (holder as AlertViewHolder)
            // The holder keeps the item it last bound, so its click listener reports the alert
            // currently shown rather than the one it was created for.
            vh.item = item
            vh.plateNumberView.text = if (item.plateNumber.isNullOrEmpty()) item.vinNumber else item.plateNumber
            vh.timeView.text = item.date
            vh.titleText.text = item.title
            vh.bodyText.text = item.body
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> DateViewHolder(inflater.inflate(R.layout.list_item_notifications_log_header, parent, false))
            1 -> AlertViewHolder(inflater.inflate(R.layout.list_item_notifications_log_item, parent, false))
            else -> throw Error("Unknown view type")
        }
    }

    @JvmName("setLogItems")
    fun setItems(list: List<NotificationsLogListItem>) {
        val listItems = mutableListOf<NotificationsLogListItem>()
        // Starts from the date of the last alert already shown, so a page that continues the same
        // day gets no duplicate header. If the list is empty or ends in a header, there is no
        // previous day and the first dated alert gets a header.
        var d = (items.lastOrNull() as? NotificationsLogListItemAlert)?.monthAndDay ?: ""

        for (l in list) {
            if (l is NotificationsLogListItemAlert) {
                // Example: alerts dated A, A, B become header A, alert, alert, header B, alert. An
                // alert with a blank date gets no header and joins the group above it.
                if (l.monthAndDay.isNotBlank() && l.monthAndDay != d) {
                    listItems.add(NotificationsLogListItemDate(l.monthAndDay))
                    d = l.monthAndDay
                }
                listItems.add(l)
            } else {
                // Any non-alert item in the input ends the call at once, so nothing from this page
                // is added or submitted.
                return
            }
        }

        val newItems = items + listItems
        // The new list is passed first and the old list second, matching the constructor order of
        // ListDiffCallback.
        submitWithDiff(newItems, NotificationsLogDiffCallback(newItems, items))
    }

    inner class AlertViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val plateNumberView = view.findViewById<TextView>(R.id.plate_number)
        val timeView = view.findViewById<TextView>(R.id.time)
        val titleText = view.findViewById<TextView>(R.id.title_text)
        val bodyText = view.findViewById<TextView>(R.id.body_text)

        lateinit var item: NotificationsLogListItemAlert

        init {
            view.setOnClickListener(View.OnClickListener {
                callback.onAlertClick(item)
            })
        }
    }

    class DateViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val titleView = view.findViewById<TextView>(R.id.title)
    }

    class NotificationsLogDiffCallback(
        newItems: List<NotificationsLogListItem>,
        oldItems: List<NotificationsLogListItem>
    ) : ListDiffCallback<NotificationsLogListItem>(newItems, oldItems) {

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Identity and contents both use equals, so an alert whose data changes is treated as
            // removed and reinserted rather than updated in place.
            return newItems[newItemPosition] == oldItems[oldItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return newItems[newItemPosition] == oldItems[oldItemPosition]
        }
    }

    interface AlertClickListener {
        fun onAlertClick(item: NotificationsLogListItemAlert)
    }
}
