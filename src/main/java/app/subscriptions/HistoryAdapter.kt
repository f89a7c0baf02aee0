/*
 * Shows subscription payment records in a RecyclerView, one row per record with its date, duration
 * in years, price and a paid or rejected status. The items live in the BaseDiffAdapter base, and
 * HistoryDiffCallback compares old and new lists by record id and content. onCreateViewHolder
 * inflates a row, and HistoryViewHolder keeps its four text views. onBindViewHolder fills those
 * views and stores the bound record in the holder. Tapping a row passes that stored record to the
 * HistoryItemListener given at construction.
 */
package app.subscriptions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.squadron.isuzu.R

import app.squadron.ui.adapters.BaseDiffAdapter
import app.squadron.ui.adapters.ListDiffCallback

import app.subscriptions.model.SubscriptionsHistoryItem

import app.crypto.toUserFriendlyDateString
import app.database.AssetReader

internal class HistoryAdapter(val callback: HistoryItemListener
) : BaseDiffAdapter<SubscriptionsHistoryItem, RecyclerView.ViewHolder>()
{

    /**
     * Receives the record of the tapped row; one listener instance serves every row.
     */
    interface HistoryItemListener {
        fun onItemSelected(item: SubscriptionsHistoryItem)
    }

    class HistoryDiffCallback(
            newItems: List<SubscriptionsHistoryItem>,
            oldItems: List<SubscriptionsHistoryItem>
    ) : ListDiffCallback<SubscriptionsHistoryItem>(newItems, oldItems) {

        /**
         * The same id means the same record even if other fields changed; areContentsTheSame then
         * decides whether the row must be bound again.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                newItems[newItemPosition].id == oldItems[oldItemPosition].id

        /**
         * Uses the item's equals to decide whether a matched row needs binding again.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                newItems[newItemPosition] == oldItems[oldItemPosition]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_subscriptions_history, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates HistoryViewHolder.
        val historyViewHolder = holder as HistoryViewHolder
        val historyItem = items[position]
        historyViewHolder.item = historyItem
        val context = historyViewHolder.itemView.context
        historyViewHolder.dateView.text = historyItem.date.toUserFriendlyDateString()
        // Duration is both the plural selector and the format argument, so 1 picks the singular
        // form and 2 the plural form.
        historyViewHolder.durationView.text = context.resources.getQuantityString(
                R.plurals.years_plural, historyItem.duration, historyItem.duration
        )
        historyViewHolder.priceView.text = context.getString(
                R.string.price_with_currency,
                AssetReader.formatPrice(historyItem.price)
        )
        // The three values are picked in one branch, so the icon, colour and label always agree on
        // success or rejection.
        val icon: Int
        val colorResource: Int
        val status: Int
        if (historyItem.isSuccess) {
            icon = R.drawable.ic_check_green_18dp
            colorResource = R.color.subscription_history_success
            status = R.string.subscriptions_history_paid
        } else {
            icon = R.drawable.ic_cross_red_18dp
            colorResource = R.color.subscription_history_fail
            status = R.string.subscriptions_history_rejected
        }
        historyViewHolder.statusView.setText(status)
        historyViewHolder.statusView.setTextColor(context.getColor(colorResource))
        // The icon goes in the right slot; the zeros clear the left, top and bottom drawables.
        historyViewHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
    }

    inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val dateView: TextView = itemView.findViewById(R.id.date)
        val durationView: TextView = itemView.findViewById(R.id.duration)
        val priceView: TextView = itemView.findViewById(R.id.price)
        val statusView: TextView = itemView.findViewById(R.id.status)
        /**
         * Set on every bind, so a click on a recycled holder reports the record it shows now.
         */
        lateinit var item: SubscriptionsHistoryItem

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    callback.onItemSelected(item)
                }
            })
        }
    }
}
