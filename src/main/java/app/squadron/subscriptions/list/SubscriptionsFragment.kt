/*
 * Reads the chosen vehicles from the arguments and loads the active subscription types, sorted
 * with DurationComparator, as SubscriptionTypeViews that call back into this fragment. The
 * selection lives only in types: onTypeSelected rebuilds that list and showTypes redraws the
 * views, the total and the pay button. pay orders the checked type for every vehicle and opens
 * SubscriptionsPaymentScreen with the order id and JSON extra data.
 */
package app.squadron.subscriptions.list

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.database.AssetReader
import app.database.SettingsManager
import app.database.SharedPrefsStorage
import app.squadron.Network.request.SubscriptionsOrdersRequest
import app.squadron.Network.request.SubscriptionsOrdersRequestCart
import app.squadron.Network.response.SubscriptionsTypesResponse
import app.squadron.api.ApiClient
import app.squadron.isuzu.R
import app.squadron.ui.subscriptions.SubscriptionsPaymentScreen
import app.squadron.ui.subscriptions.widgets.SubscriptionTypeView
import app.subscriptions.VehicleListAdapter
import app.subscriptions.model.SubscriptionsListItem
import app.subscriptions.model.SubscriptionsPaymentExtraData
import app.subscriptions.model.SubscriptionsPaymentExtraDataItem
import app.subscriptions.model.SubscriptionsTypeItem
import com.google.gson.Gson
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The vehicles chosen on the list tab (argument "vehicles"), in place of that list, with the
 * subscription types on sale, shortest first. Choosing a type shows its price for all the vehicles;
 * Pay orders it for each of them and opens the payment.
 */
class SubscriptionsFragment : Fragment(), SubscriptionTypeView.Callback {

    private val services = ApiClient.getService()
    private val disposables = CompositeDisposable()
    /**
     * An absent or wrongly typed argument leaves this empty, so the total is 0 times the cost.
     */
    private var vehicles = listOf<SubscriptionsListItem>()
    /**
     * The list currently drawn; showTypes replaces it whole, and it is the only place the
     * selection is kept.
     */
    private var types = listOf<SubscriptionsTypeItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subscriptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // as? with ?: means a missing bundle, a missing key or another type all fall back to an
        // empty list instead of throwing.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        vehicles = (arguments?.getSerializable("vehicles") as? Array<SubscriptionsListItem>)?.toList() ?: emptyList()
        view.findViewById<ListView>(R.id.list_view).adapter = VehicleListAdapter(requireContext(), vehicles)
        view.findViewById<Button>(R.id.pay_button).setOnClickListener { pay() }
        // Inactive types are dropped and the rest sorted before they reach the main thread. Every
        // type starts unchecked, so Pay stays disabled until one is picked.
        disposables.add(
            services.getSubscriptionsTypes()
                .map { list -> list.filter { it.isActive }.sortedWith(DurationComparator<SubscriptionsTypesResponse>()) }
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showProgress(true) }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { showProgress(false) }
                .subscribe({ list ->
                    showTypes(list.map { SubscriptionsTypeItem(it.id, it.name, it.cost, it.duration, false) })
                }, DataErrorPrinter<Any>(this))
        )
    }

    override fun onTypeSelected(type: SubscriptionsTypeItem) {
        // Rebuilds the stored types by id instead of using the passed item's flag; for example,
        // types 1, 2 and 3 with 2 tapped give false, true, false.
        showTypes(types.map { it.copy(isChecked = it.id == type.id) })
    }

    private fun showTypes(items: List<SubscriptionsTypeItem>) {
        types = items
        val layout = requireView().findViewById<LinearLayout>(R.id.types_layout)
        // Removing all views first makes each redraw replace the old views and their callbacks
        // instead of adding to them.
        layout.removeAllViews()
        items.forEach { layout.addView(SubscriptionTypeView(requireContext(), it).also { view -> view.callback = this }) }
        val chosen = items.firstOrNull { it.isChecked }
        requireView().findViewById<TextView>(R.id.total_price).text = chosen?.let {
            // The total is one type's cost times the number of vehicles: cost 4200 with 3 vehicles
            // gives 12600 before formatting.
            getString(R.string.subscriptions_total, getString(R.string.price_with_currency, AssetReader.formatPrice(it.cost * vehicles.size)))
        } ?: ""
        // With nothing checked the total is blank and Pay is disabled; pay() also checks this on
        // its own.
        requireView().findViewById<Button>(R.id.pay_button).isEnabled = chosen != null
    }

    private fun pay() {
        val type = types.firstOrNull { it.isChecked } ?: return
        val storage = SettingsManager(SharedPrefsStorage(requireContext())).storage
        // A missing EMAIL or NUMBER becomes an empty string. There is one item per vehicle,
        // labelled with the type name, vehicle name and VIN joined by spaces, and carrying the
        // type's cost as text.
        val extraData = SubscriptionsPaymentExtraData(
            storage.getString("EMAIL") ?: "",
            storage.getString("NUMBER") ?: "",
            vehicles.map { SubscriptionsPaymentExtraDataItem("${type.name} ${it.vehicleName} ${it.vinNumber}", type.cost.toString()) }
        )
        // One order holds a cart line per vehicle, all with the same type id.
        disposables.add(
            services.createOrder(SubscriptionsOrdersRequest(vehicles.map { SubscriptionsOrdersRequestCart(it.vehicleId, type.id) }))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showProgress(true) }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { showProgress(false) }
                .subscribe({ order ->
                    startActivity(Intent(context, SubscriptionsPaymentScreen::class.java)
                        .putExtra("order_id", order.id)
                        .putExtra("extra_data", Gson().toJson(extraData)))
                }, DataErrorToaster<Any>(this))
        )
    }

    private fun showProgress(visible: Boolean) {
        // view?. makes this a no-op when the fragment has no view.
        view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear keeps the container usable for the next view's requests.
        disposables.clear()
    }
}
