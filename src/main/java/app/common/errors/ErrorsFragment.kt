/*
 * Lists the fault codes of one control unit that DiagnosticsDetailsFragment.onTestClicked passes
 * in, using the unit name as the title. Both values are read lazily from the arguments on first
 * use in onViewCreated, and the list goes to a DiagnosticsErrorAdapter as a whole.
 */
package app.common.errors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.diagnostics.adapter.DiagnosticsErrorAdapter
import app.squadron.isuzu.R
import app.squadron.ui.diagnostics.models.DiagnosticsDetailsItemError

class ErrorsFragment : Fragment() {

    /**
     * Expects the errors_list key to hold an Array of DiagnosticsDetailsItemError, as the caller
     * puts it, and turns it into a List for the adapter.
     */
    private val errorsList by lazy {
        (arguments?.getSerializable("errors_list") as Array<DiagnosticsDetailsItemError>).toList()
    }

    private val titleText by lazy {
        // Falls back to DTC when no name argument is given.
        arguments?.getString("name") ?: "DTC"
    }

    val adapter = DiagnosticsErrorAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_diagnostics_details_errors, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        requireView().findViewById<TextView>(R.id.dtc_list_title).text = titleText

        adapter.errors = errorsList
        adapter.notifyDataSetChanged()
    }
}
