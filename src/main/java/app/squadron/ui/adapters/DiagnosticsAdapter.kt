/*
 * Renders diagnostic runs as cards whose colour, status text, icons and DTC count follow the run
 * state. It updates the list through DiffUtil, with items matched by report id. submitItems builds
 * the diff callback from the incoming list and the current items before BaseDiffAdapter replaces
 * them. Tapping a card that has a report id and at least one DTC opens the details screen,
 * launched from the listener cast to a DiagnosticsFragment.
 */
package app.squadron.ui.adapters

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.squadron.util.AppUtils
import app.crypto.StringUtils
import app.squadron.isuzu.R
import app.squadron.handlers.DiagnosticsFragment
import app.squadron.ui.diagnostics.DiagnosticsDetailsScreen
import app.ui.onboarding.items.DiagnosticListItem

class DiagnosticsAdapter(private val callback: OnDiagnosticClickListener) :
    BaseDiffAdapter<DiagnosticListItem, DiagnosticsAdapter.DiagnosticViewHolder>() {

    fun submitItems(list: List<DiagnosticListItem>?) {
        // Arguments are evaluated first, so the callback captures the old items before
        // submitWithDiff replaces them; a null list is diffed as empty.
        submitWithDiff(list, DiagnosticsDiffCallback(list ?: listOf(), items))
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): DiagnosticViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.diagnostic_list_item, parent, false)
            .let { DiagnosticViewHolder(it) }
    }

    override fun onBindViewHolder(holder: DiagnosticViewHolder, position: Int) {
        val item = items[position]
        holder.item = item
        // A null or blank title hides the title row instead of leaving empty space.
        if (item.title.isNullOrBlank())
            holder.titleText.visibility = View.GONE
        else {
            holder.titleText.visibility = View.VISIBLE
            holder.titleText.text = item.title
        }
        holder.statusText.letterSpacing = .1f
        // Holders are recycled, so every optional indicator is hidden first and only the branches
        // below turn the needed ones back on; otherwise icons from an earlier item would linger.
        holder.alertsIcon.visibility = View.GONE
        holder.successIcon.visibility = View.GONE
        holder.warningIcon.visibility = View.GONE
        holder.dtcStatsText.visibility = View.GONE
        // The arrow is made invisible, not gone, so its space stays reserved and the row layout
        // doesn't shift.
        holder.forwardArrow.visibility = View.INVISIBLE
        holder.progressBar.visibility = View.GONE

        // state: 1 = in progress, 2 = completed, 3 = failed
        when (item.state) {
            1 -> {
                holder.progressBar.visibility = View.VISIBLE
                holder.statBlock.setCardBackgroundColor(
                    AppUtils.getThemeValue(
                        holder.root.context,
                        R.attr.statProgress
                    )
                )
                holder.statusText.text =
                    holder.root.resources.getString(R.string.diagnostics_in_progress)
                // The button card is disabled only while the run is in progress.
                holder.buttonView.isEnabled = false
            }

            2 -> {
                holder.statBlock.setCardBackgroundColor(
                    AppUtils.getThemeValue(
                        holder.root.context,
                        R.attr.statSuccess
                    )
                )
                holder.statusText.text =
                    holder.root.resources.getString(R.string.diagnostics_completed)
                holder.buttonView.isEnabled = true
            }

            3 -> {
                holder.statBlock.setCardBackgroundColor(
                    AppUtils.getThemeValue(
                        holder.root.context,
                        R.attr.statFailed
                    )
                )
                holder.statusText.text =
                    holder.root.resources.getString(R.string.diagnostics_failed)
                holder.buttonView.isEnabled = true
            }
        }

        holder.dateText.text = item.date
        // The count row appears only for completed runs whose dtcNumber is not -1. For example, 0
        // shows the success icon with black text, while 3 shows the warning icon and forward arrow
        // with red text, plus the alert icon when hasCriticalDtc is set.
        if (item.dtcNumber != -1 && item.state == 2) {
            holder.dtcStatsText.visibility = View.VISIBLE
            holder.dtcStatsText.text =
                holder.root.context.getString(R.string.diagnostics_dtc_count, item.dtcNumber)
            holder.dtcStatsText.setTextColor(
                if (item.dtcNumber == 0) {
                    holder.successIcon.visibility = View.VISIBLE
                    Color.parseColor("#000000")
                } else {
                    if (item.hasCriticalDtc)
                        holder.alertsIcon.visibility = View.VISIBLE
                    holder.forwardArrow.visibility = View.VISIBLE
                    holder.warningIcon.visibility = View.VISIBLE
                    holder.root.resources.getColor(R.color.SOLLERS_red, null)
                }
            )
        }
    }

    inner class DiagnosticViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root: View = view
        val statBlock: CardView = view.findViewById(R.id.diagStatBlock)
        val statusText: TextView = view.findViewById(R.id.diagStatusText)
        val alertsIcon: ImageView = view.findViewById(R.id.alertsIcon)
        val successIcon: ImageView = view.findViewById(R.id.successIcon)
        val warningIcon: ImageView = view.findViewById(R.id.warningIcon)
        val buttonView: CardView = view.findViewById(R.id.buttonView)
        val dtcStatsText: TextView = view.findViewById(R.id.alertsNumber)
        val forwardArrow: ImageView = view.findViewById(R.id.forwardArrow)
        val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
        val titleText: TextView = view.findViewById(R.id.titleText)
        val dateText: TextView = view.findViewById(R.id.dateText)
        lateinit var item: DiagnosticListItem

        init {
            view.setOnClickListener {
                val clickedItem = item
                // The listener interface declares nothing, so the handler casts the listener to
                // DiagnosticsFragment to get a context and startActivity. Any listener passed in
                // must be that fragment or this cast throws on click.
                val fragment: Fragment = callback as DiagnosticsFragment
                // Only items with a non-empty reportId and a positive DTC count open details, so
                // runs with 0 or -1 DTCs ignore the tap.
                if (!StringUtils.isNullOrEmpty(clickedItem.reportId) && clickedItem.dtcNumber > 0) {
                    val intent = Intent(fragment.context, DiagnosticsDetailsScreen::class.java)
                    intent.putExtra("reportId", clickedItem.reportId)
                    fragment.startActivity(intent)
                }
            }
        }
    }

    /**
     * Takes the new list first and the old list second, the reverse of DiffUtil's old/new order.
     */
    inner class DiagnosticsDiffCallback internal constructor(
        newItems: List<DiagnosticListItem>,
        oldItems: List<DiagnosticListItem>
    ) : ListDiffCallback<DiagnosticListItem>(newItems, oldItems) {
        /**
         * DiffUtil passes the old position first, so despite the swapped names each list is
         * indexed by its own position; two items are the same run when their report ids match.
         */
        override fun areItemsTheSame(newItemPosition: Int, oldItemPosition: Int): Boolean {
            return newItems[oldItemPosition].reportId == oldItems[newItemPosition].reportId
        }

        /**
         * The same swapped naming applies here; contents match only when the items are equal, so
         * any changed field rebinds the row.
         */
        override fun areContentsTheSame(newItemPosition: Int, oldItemPosition: Int): Boolean {
            return newItems[oldItemPosition] == oldItems[newItemPosition]
        }
    }

    /**
     * Declares no methods and only types the constructor argument.
     */
    interface OnDiagnosticClickListener
}
