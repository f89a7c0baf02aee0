/*
 * Binds one row per diagnostics error, showing its code, whether it is critical, and its optional
 * description and maturity text. Rows are display-only, since no click handling is set. The caller
 * replaces errors and must notify the adapter itself.
 */
package app.diagnostics.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.squadron.isuzu.R
import app.squadron.ui.diagnostics.models.DiagnosticsDetailsItemError

class DiagnosticsErrorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var errors: List<DiagnosticsDetailsItemError> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_diagnostics_error, parent, false)
        return ErrorViewHolder(itemView)
    }

    override fun getItemCount() = errors.size

    /**
     * Every view property is set in both branches because holders are reused. Setting only one
     * branch would carry an earlier row's background, icon or visibility into this row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val errHolder = (holder as ErrorViewHolder)

        val item = errors[position]

        errHolder.titleView.text = item.code

        // isCritical drives three things: the red_transparent background instead of
        // card_background, the engine icon, and the critical or not-critical label.
        errHolder.rootView.setBackgroundColor(
            errHolder.rootView.context.getColor(
                if (item.isCritical) R.color.red_transparent else R.color.card_background
            )
        )

        // For non-critical rows, INVISIBLE rather than GONE keeps the icon's space in the layout.
        errHolder.engineIcon.visibility = if (item.isCritical) View.VISIBLE else View.INVISIBLE
        errHolder.criticalText.setText(
            if (item.isCritical) R.string.diagnostics_critical else R.string.diagnostics_not_critical
        )

        // isNotBlank treats text made only of whitespace as absent, so such a description hides
        // the view.
        if (item.description.isNotBlank()) {
            errHolder.detailsText.text = item.description
            errHolder.detailsText.visibility = View.VISIBLE
        } else {
            errHolder.detailsText.visibility = View.GONE
        }

        // Maturity follows the same rule; blank text removes the view with GONE, so it takes no
        // space.
        if (item.maturity.isNotBlank()) {
            errHolder.maturityText.text = item.maturity
            errHolder.maturityText.visibility = View.VISIBLE
        } else {
            errHolder.maturityText.visibility = View.GONE
        }
    }

    inner class ErrorViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val titleView: TextView = itemView.findViewById(R.id.error_title)
        val engineIcon: ImageView = itemView.findViewById(R.id.error_engine_icon)
        val criticalText: TextView = itemView.findViewById(R.id.error_is_critical)
        val detailsText: TextView = itemView.findViewById(R.id.error_details)
        val maturityText: TextView = itemView.findViewById(R.id.error_maturity)
    }
}
