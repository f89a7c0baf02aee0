/*
 * Lists calculation items in a RecyclerView and reports a tapped row's item to the listener. Each
 * row shows the item's name. Once the price is non-blank, the price text is shown; until then, a
 * progress bar takes its place.
 */
package app.obrodex.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.squadron.isuzu.R
import app.squadron.models.RenessansCalculationItem

class CalculationAdapter(private val callback: CalculationSelectionListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface CalculationSelectionListener {
        fun onCalculationSelected(item: RenessansCalculationItem)
    }

    /**
     * Assigning items does not notify the adapter, so callers must notify after replacing the
     * list.
     */
    var items: List<RenessansCalculationItem> = emptyList()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CalculationViewHolder).also {
            val item = items[position]
            // Stored on the holder so the click listener set once in init sends the item currently
            // bound to this recycled view.
            holder.item = item
            val hasPrice = item.price.isNotBlank()
            it.nameView.text = item.name
            it.priceView.text = item.price
            it.priceView.visibility = if (hasPrice) View.VISIBLE else View.GONE
            // A blank price shows only the progress bar; any non-blank price hides the bar and
            // shows the text.
            it.progressBar.visibility = if (hasPrice) View.GONE else View.VISIBLE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CalculationViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(
                    R.layout.list_item_obrodex_calculation,
                    parent,
                    false
                )
        )
    }

    override fun getItemCount(): Int = items.size
    
    inner class CalculationViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val nameView = view.findViewById<TextView>(R.id.item_name)
        val priceView = view.findViewById<TextView>(R.id.item_price)
        val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        /**
         * Assigned in onBindViewHolder; a click before the first bind would throw
         * UninitializedPropertyAccessException.
         */
        lateinit var item: RenessansCalculationItem
        init {
            view.setOnClickListener { callback.onCalculationSelected(item) }
        }
    }
}
