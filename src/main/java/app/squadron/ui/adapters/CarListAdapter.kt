/*
 * Shows cars as a small two-line list, with the name over the number, and reports the tapped car
 * to the supplied listener. Each holder keeps the item it last bound. Its one click listener is
 * set once at creation and reads that item at tap time, so it reports whichever car the row
 * currently shows.
 */
package app.squadron.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.squadron.isuzu.R
import app.squadron.ui.CarListItem

class CarListAdapter(private val callback: OnCarClickListener) :
    RecyclerView.Adapter<CarListAdapter.CarViewHolder>() {

    /**
     * A plain property, so assigning it doesn't notify the adapter; the caller must trigger the
     * refresh.
     */
    var items: List<CarListItem> = listOf()

    override fun onBindViewHolder(holder: CarViewHolder, position: Int) {
        val item = items[position]
        holder.item = item
        holder.titleView.text = item.carName
        holder.descriptionView.text = item.carNumber
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_car_small, parent, false)
            .let { CarViewHolder(it) }
    }

    override fun getItemCount(): Int = items.size

    inner class CarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set by onBindViewHolder before the row is shown, so the click handler reads the current
         * car.
         */
        lateinit var item: CarListItem
        val titleView: TextView = view.findViewById(androidx.media.R.id.title)
        val descriptionView: TextView = view.findViewById(R.id.description)

        init {
            view.setOnClickListener {
                callback.onCarSelected(item)
            }
        }
    }

    interface OnCarClickListener {
        fun onCarSelected(item: CarListItem)
    }
}
