package app.squadron.subscriptions.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.squadron.isuzu.R
import app.subscriptions.VehicleListAdapter
import app.subscriptions.model.SubscriptionsListItem

/**
 * The vehicles chosen on the list tab (argument "vehicles"), in place of that list.
 */
class SubscriptionsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subscriptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val vehicles = (arguments?.getSerializable("vehicles") as? Array<SubscriptionsListItem>)?.toList() ?: emptyList()
        view.findViewById<ListView>(R.id.list_view).adapter = VehicleListAdapter(requireContext(), vehicles)
    }
}
