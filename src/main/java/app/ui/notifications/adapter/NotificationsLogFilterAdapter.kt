/*
 * Backs a plain list of notification-log filters, showing each as a title with a circle icon that
 * reflects whether it is checked. A tap on a row passes its position and filter to the listener.
 * updateItem replaces one entry and setItems replaces all of them, and both call
 * notifyDataSetChanged so every row is rebuilt.
 */
package app.ui.notifications.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.squadron.isuzu.R
import app.squadron.ui.notifications.entities.NotificationsLogFilter

class NotificationsLogFilterAdapter(
    context: Context,
    val callback: FilterSelectListener
) : BaseAdapter() {

    val inflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    var items = mutableListOf<NotificationsLogFilter>()

    override fun getCount() = items.size

    override fun getItem(i: Int) = items[i]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]
        // Rows can be recycled through convertView, so the click listener, title and icon are set
        // again on every call, not only when the row is first inflated.
        val view = convertView ?: inflater.inflate(
            R.layout.list_item_notifications_log_filter,
            parent,
            false
        )
        view.setOnClickListener {
            callback.onFilterSelected(position, item)
        }
        val titleView = view.findViewById<TextView>(R.id.title)
        titleView.text = item.title

        var resId = R.drawable.ic_grey_circle_22dp
        // The two "all" filters have a third, partial state: a check icon when checked, a minus
        // icon when only some are checked, and grey otherwise. Other filters show only the check
        // icon or grey.
        resId = if (item.type == NotificationsLogFilter.FilterType.ALERTS_ALL
            || item.type == NotificationsLogFilter.FilterType.VEHICLES_ALL
        ) {
            if (item.isChecked) {
                R.drawable.ic_check_circle_22dp
            } else if (!item.isChecked && item.isSomeChecked) {
                R.drawable.ic_minus_circle_22dp
            } else {
                R.drawable.ic_grey_circle_22dp
            }
        } else {
            if (item.isChecked) {
                R.drawable.ic_check_circle_22dp
            } else {
                R.drawable.ic_grey_circle_22dp
            }
        }
        titleView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
        return view
    }

    @JvmName("setFilterItems")
    fun setItems(items: List<NotificationsLogFilter>) {
        this.items = items.toMutableList()
        notifyDataSetChanged()
    }

    fun updateItem(i: Int, value: NotificationsLogFilter) {
        items[i] = value
        notifyDataSetChanged()
    }

    interface FilterSelectListener {
        fun onFilterSelected(i: Int, value: NotificationsLogFilter)
    }
}
