/*
 * Shows vehicles in a BaseAdapter list, each row with the name and full VIN, from a list fixed at
 * construction. It uses the same row layout as VehicleCheckAdapter but sets no status icon.
 */
package app.subscriptions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import app.squadron.isuzu.R

import app.subscriptions.model.SubscriptionsListItem

internal class VehicleListAdapter(
        context: Context, val items: List<SubscriptionsListItem>
) : BaseAdapter(){

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getItem(position: Int) = items[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val vehicleView = convertView ?: inflater.inflate(R.layout.list_item_subscriptions_vehicle, parent, false)
        val item = items[position]
        val vehicleNameView = vehicleView.findViewById<TextView>(R.id.vehicle_name)
        val vehicleVinView = vehicleView.findViewById<TextView>(R.id.vehicle_vin)
        vehicleNameView.text = item.vehicleName
        vehicleVinView.text = item.vinNumber
        return vehicleView
    }

    override fun getCount() = items.size

    /**
     * Ids are just positions, and this adapter never changes its list, so position and id stay
     * matched for the adapter's lifetime.
     */
    override fun getItemId(position: Int) = position.toLong()
}
