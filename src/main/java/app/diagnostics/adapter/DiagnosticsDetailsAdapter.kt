/*
 * Binds one row per diagnostics test, showing its name and error count. Taps are reported through
 * OnTestClickListener only for tests that have errors. The click listener is set once per holder
 * and reads the fields that onBindViewHolder last wrote, so a reused holder acts on the item it
 * currently shows.
 */
package app.diagnostics.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.squadron.isuzu.R
import app.squadron.ui.diagnostics.models.DiagnosticsDetailsItem

class DiagnosticsDetailsAdapter(val callback: OnTestClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnTestClickListener {
        fun onTestClicked(item: DiagnosticsDetailsItem)
    }

    /**
     * The caller replaces this list and must also notify the adapter; nothing here signals
     * changes.
     */
    var items: List<DiagnosticsDetailsItem> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_diagnostics_details_test,
            parent,
            false
        )
        return TestViewHolder(itemView)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val testHolder = (holder as TestViewHolder)

        val item = items[position]

        testHolder.item = item

        testHolder.titleView.text = item.name

        // The count is stored on the holder for the click listener. For example, 3 errors shows
        // the count text with 3 and the forward arrow, and a tap reaches onTestClicked. With 0
        // errors the success icon shows and a tap is ignored.
        testHolder.errorCount = item.errors.size
        testHolder.dtcCountText.text =
            testHolder.rootView.context.getString(R.string.diagnostics_dtc_count, testHolder.errorCount)

        if (testHolder.errorCount > 0) {
            testHolder.successIcon.visibility = View.GONE
            testHolder.forwardIcon.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the arrow's space in the layout.
            testHolder.forwardIcon.visibility = View.INVISIBLE
            testHolder.successIcon.visibility = View.VISIBLE
        }
    }

    inner class TestViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        lateinit var item: DiagnosticsDetailsItem

        val titleView: TextView = itemView.findViewById(R.id.test_title)
        val dtcCountText: TextView = itemView.findViewById(R.id.test_dtc_count)
        val forwardIcon: ImageView = itemView.findViewById(R.id.forward_icon)
        val successIcon: ImageView = itemView.findViewById(R.id.success_icon)

        var errorCount: Int = 0

        init {
            rootView.setOnClickListener {
                // errorCount starts at 0, so a tap before any bind is ignored and item is read
                // only after onBindViewHolder has assigned it.
                if (errorCount > 0) {
                    callback.onTestClicked(item)
                }
            }
        }
    }
}
