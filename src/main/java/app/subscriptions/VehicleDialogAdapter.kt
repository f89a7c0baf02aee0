/*
 * Shows vehicles in a RecyclerView, each row with the vehicle name and full VIN. The items come
 * from the BaseDiffAdapter base. VehicleDiffCallback matches rows across list updates by
 * vehicleId, then uses equals to decide whether a matched row needs binding again. No click
 * handling is set up for these rows.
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

import app.subscriptions.model.SubscriptionsListItem

internal class VehicleDialogAdapter(
) : BaseDiffAdapter<SubscriptionsListItem, RecyclerView.ViewHolder>()
{

    class VehicleDiffCallback(
            newItems: List<SubscriptionsListItem>,
            oldItems: List<SubscriptionsListItem>
    ) : ListDiffCallback<SubscriptionsListItem>(newItems, oldItems) {

        /**
         * Matching on vehicleId rather than on other fields means a vehicle whose name or VIN
         * changes keeps its row and is only bound again.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                newItems[newItemPosition].vehicleId == oldItems[oldItemPosition].vehicleId

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                newItems[newItemPosition] == oldItems[oldItemPosition]
    }

    class VehicleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val vehicleNameView: TextView = itemView.findViewById(R.id.vehicle_name)
        val vinView: TextView = itemView.findViewById(R.id.vehicle_vin)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_subscriptions_dialog_vehicle, parent, false)
        return VehicleViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates VehicleViewHolder.
        val vehicleViewHolder = holder as VehicleViewHolder
        val vehicle = items[position]
        vehicleViewHolder.vehicleNameView.text = vehicle.vehicleName
        vehicleViewHolder.vinView.text = vehicle.vinNumber
    }


}
