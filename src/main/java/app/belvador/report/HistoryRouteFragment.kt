/*
 * Lists a day's route entries in a vertical RecyclerView. The adapter is created with the
 * fragment, so callers can fill it before the view exists. showNoData swaps the list for a no-data
 * text and needs a created view. showNoDataOnLoad lets a caller ask for that state early, and
 * onViewCreated applies it once the list is set up.
 */
package app.belvador.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.squadron.isuzu.R
import app.squadron.ui.history.adapter.HistoryRouteAdapter

class HistoryRouteFragment : Fragment() {
    /**
     * Each new RecyclerView is given this same adapter, so its contents outlive the view.
     */
    val adapter: HistoryRouteAdapter = HistoryRouteAdapter()
    var showNoDataOnLoad = false
    fun showNoData() {
        (requireView().findViewById<RecyclerView>(R.id.recycler_view)).setVisibility(View.GONE)
        (requireView().findViewById<TextView>(R.id.no_data)).setVisibility(View.VISIBLE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_history_item_route, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireView().findViewById<RecyclerView>(R.id.recycler_view)).setLayoutManager(
            LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        (requireView().findViewById<RecyclerView>(R.id.recycler_view)).setAdapter(adapter)
        if (showNoDataOnLoad) showNoData()
    }
}
