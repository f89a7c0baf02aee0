/*
 * Lists model name strings in a RecyclerView, each row a TextView whose tap passes its string to
 * the listener. Setting drawablesEnabled to false clears the row's compound drawables at bind
 * time.
 */
package app.obrodex.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.squadron.isuzu.R

class CarModelAdapter(private val callback: CarModelSelectionListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface CarModelSelectionListener {
        fun onCarModelSelected(model: String)
    }
    var items: List<String> = emptyList()
    var drawablesEnabled = true
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CarModelViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_obrodex_car_model,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CarModelViewHolder).also {
            val item = items[position]
            // Kept on the holder so the single click listener from init sends the string currently
            // bound to this row.
            holder.item = item
            (holder.view as TextView).also { tv ->
                if (!drawablesEnabled) {
                    tv.setCompoundDrawables(null, null, null, null)
                }
            }.text = item
        }
    }

    override fun getItemCount(): Int = items.size

    inner class CarModelViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        lateinit var item: String
        init {
            view.setOnClickListener {
                callback.onCarModelSelected(item)
            }
        }
    }
}
