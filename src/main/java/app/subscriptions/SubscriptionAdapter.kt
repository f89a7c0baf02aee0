/*
 * Fills a BaseAdapter list with subscribed vehicles, one row per SubscriptionsListItem. Each row
 * shows the name, the last four characters of the VIN, a paid-until text and a progress bar for
 * the time left. The caller assigns items, and getCount and getView read that list on every call.
 * Expired items show a not-paid text and hide the bar, while active ones show the end date and a
 * red, orange or green bar. Selectable rows get a checked or grey circle icon before the name.
 */
package app.subscriptions

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ProgressBar
import android.widget.TextView

import app.squadron.isuzu.R

import app.subscriptions.model.SubscriptionsListItem

import app.crypto.toMilliseconds
import app.crypto.userFriendlyFormat

internal class SubscriptionAdapter(val context: Context
) : BaseAdapter()
{
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * getCount and getView read this list directly, so assigning a new list changes what the next
     * layout pass shows.
     */
    var items: List<SubscriptionsListItem> = ArrayList()

    override fun getItem(position: Int) = items[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]
        // Rows are recycled, so every branch below sets text, colour and visibility again to clear
        // the previous item's state.
        val subscriptionItemView = convertView ?:
				inflater.inflate(R.layout.list_item_subscription_item, parent, false)
        val vehicleNameView = subscriptionItemView.findViewById<TextView>(R.id.vehicle_name)
        val vinNumberView = subscriptionItemView.findViewById<TextView>(R.id.vin_number)
        val paidUntilView = subscriptionItemView.findViewById<TextView>(R.id.paid_until)
        val licenseProgress = subscriptionItemView.findViewById<ProgressBar>(R.id.license_progress)
        vehicleNameView.text = item.vehicleName
        if(item.vinNumber.isNotBlank()) {
            // takeLast shows the whole VIN when it is shorter than four characters.
            vinNumberView.text = item.vinNumber.takeLast(4)
            vinNumberView.visibility = View.VISIBLE
        } else vinNumberView.visibility = View.GONE
        if (item.isExpired) {
            paidUntilView.text = context.getString(R.string.subscriptions_not_paid)
            vehicleNameView.setTextColor(context.getColor(R.color.subscription_expired_text))
            licenseProgress.visibility = View.GONE
        } else {
            vehicleNameView.setTextColor(context.getColor(R.color.black))
            val millisecondsNow = System.currentTimeMillis()
            // A missing start or end counts as 0 ms in the calculation below.
            val millisecondsUntil = if (item.subscriptionEnd != null) item.subscriptionEnd!!.toMilliseconds() else 0L
            val millisecondsStart = if (item.subscriptionStart != null) item.subscriptionStart!!.toMilliseconds() else 0L
            val paidUntilDate = if (item.subscriptionEnd != null) userFriendlyFormat.format(item.subscriptionEnd!!) else null
            // Share of the period still left, e.g. start 0, end 100 days, now day 90:
            // (100-90)*100/(100-0) = 10, shown red. Equal start and end show 0.
            val periodMilliseconds = millisecondsUntil - millisecondsStart
            val progressPercent = if (periodMilliseconds != 0L) (millisecondsUntil - millisecondsNow) * 100 / periodMilliseconds else 0L
            val colorId: Int
            // 15 or less is red, 16 to 30 orange and above 30 green. Once the end has passed, the
            // percent is negative and also lands in red.
            if (progressPercent <= 15)
                colorId = R.color.subscription_progress_red
            else if (progressPercent <= 30)
                colorId = R.color.subscription_progress_orange
            else
                colorId = R.color.subscription_progress_green
            paidUntilView.text = context.getString(R.string.subscriptions_paid_until, paidUntilDate)
            licenseProgress.progress = progressPercent.toInt()
            licenseProgress.progressTintList = ColorStateList.valueOf(context.getColor(colorId))
            licenseProgress.visibility = View.VISIBLE
        }
        // Selectable rows show a checked or grey circle depending on isChecked; every other row
        // gets the transparent drawable, so isChecked only matters when isSelectable is true.
        vehicleNameView.setCompoundDrawablesWithIntrinsicBounds( if (item.isSelectable) {
			if (item.isChecked) R.drawable.ic_check_circle_20dp else R.drawable.ic_grey_circle_20dp
		} else R.drawable.ic_transparent_20dp , 0, 0, 0)
        return subscriptionItemView
    }

    override fun getCount() = items.size

    /**
     * Ids are row positions, so they follow the position rather than the vehicle when the list
     * changes.
     */
    override fun getItemId(position: Int) = position.toLong()
}
