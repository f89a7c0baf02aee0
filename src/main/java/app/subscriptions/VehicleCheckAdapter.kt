/*
 * Shows vehicles in a BaseAdapter list, each with its name and full VIN, from a list fixed at
 * construction. One flag, also given at construction, picks the icon for every row: a green check
 * when checked is true, a red cross otherwise. Rows are looked up in the list by position.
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

internal class VehicleCheckAdapter(context: Context,
                                   val checked: Boolean,
                                   val items: List<SubscriptionsListItem>
) : BaseAdapter()
{

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
	
    override fun getItem(position: Int) = items[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as is; the name, VIN and icon are all set again below, so no
        // value from an earlier row remains.
        val vehicleView = convertView ?: inflater.inflate(R.layout.list_item_subscriptions_vehicle, parent, false)
        val item = items[position]
        val vehicleNameView = vehicleView.findViewById<TextView>(R.id.vehicle_name)
        val vehicleVinView = vehicleView.findViewById<TextView>(R.id.vehicle_vin)
        vehicleNameView.text = item.vehicleName
        vehicleVinView.text = item.vinNumber
        vehicleNameView.setCompoundDrawablesWithIntrinsicBounds(
                if (checked) R.drawable.ic_check_green_24dp else R.drawable.ic_cross_red_24dp, 0, 0, 0
        )
        return vehicleView
    }

    override fun getCount() = items.size

    override fun getItemId(position: Int) = position.toLong()
}
