/*
 * Shows the vehicles that have subscriptions as a selectable list and hands the chosen ones to the
 * next step of the subscriptions screen. loadVehicles fetches the data off the main thread and
 * maps each response into a list item, deciding whether it can be selected or has expired. Then
 * refreshUi rebuilds the adapter rows and the selection controls. List taps and ClickHandler
 * change the selectedIds set and call refreshUi again. The host must be a SubscriptionsScreen,
 * whose set is taken in onAttach and written back when the user presses next.
 */
package app.squadron.subscriptions.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.squadron.util.AppUtils
import app.squadron.Network.response.SubscriptionsVehiclesResponse
import app.squadron.analytics.AnalyticsLogger
import app.squadron.analytics.RemoteCommandStatus
import app.squadron.api.ApiClient
import app.crypto.DateUtils
import app.squadron.isuzu.R
import app.subscriptions.SubscriptionAdapter
import app.subscriptions.model.SubscriptionsListItem
import app.squadron.ui.subscriptions.SubscriptionsScreen
import app.obrodex.format.StringFormatter

class SubscriptionsListFragment : Fragment() {

    val services = ApiClient.getService()
    /**
     * Created in onAttach, so it exists before onViewCreated attaches it to the list view.
     */
    internal lateinit var adapter: SubscriptionAdapter
    val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()
    /**
     * Holds the last loaded items; list positions index into it directly, so it must stay in the
     * same order as adapter.items.
     */
    var vehicles = listOf<SubscriptionsListItem>()
    var selectedIds = mutableSetOf<String>()

    /**
     * Shows a toast and prints the stack trace of a failed load; the list keeps whatever it showed
     * before.
     */
    private fun errorHander(t: Throwable) {
        AppUtils.showToast(context, getString(R.string.data_loading_error))
        t.printStackTrace()
    }

    fun refreshUi() {
        // Builds a new copy of every item with isChecked taken from selectedIds, so the selection
        // never lives in the vehicle list itself.
        adapter.items = vehicles.map {
            SubscriptionsListItem(
                id = it.id,
                vehicleId = it.vehicleId,
                vehicleName = it.vehicleName,
                vinNumber = it.vinNumber,
                plateNumber = it.plateNumber,
                subscriptionStart = it.subscriptionStart,
                subscriptionEnd = it.subscriptionEnd,
                isChecked = selectedIds.contains(it.id),
                isSelectable = it.isSelectable,
                isExpired = it.isExpired
            )
        }.toMutableList()
        adapter.notifyDataSetChanged()


        // Compares counts only: with three selectable vehicles and three selected ids the check
        // icon is chosen, one or two gives the minus icon, and none gives the grey circle. With no
        // selectable vehicles and an empty set, 0 == 0 also picks the check icon.
        val isAllSelected = vehicles.count { it.isSelectable } == selectedIds.size
        val noselected = selectedIds.isEmpty()
        val drawableRes =
            if (isAllSelected) R.drawable.ic_check_circle_20dp else if (noselected) R.drawable.ic_grey_circle_20dp else R.drawable.ic_minus_circle_20dp
        requireView().findViewById<TextView>(R.id.select_all).setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0)

        // The next button and its background show only while at least one vehicle is selected.
        requireView().findViewById<View>(R.id.button_background).visibility = if (noselected) View.GONE else View.VISIBLE
        requireView().findViewById<Button>(R.id.next_button).visibility = if (noselected) View.GONE else View.VISIBLE
    }

    fun loadVehicles() {
        // The request is added to disposables, so onPause cancels it; doFinally also runs on
        // cancel, which hides the progress bar again.
        disposables.add(
            services
                .getSubscriptionsVehicles()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .doOnSubscribe {
                    // Runs when the subscription starts, on the thread that called loadVehicles,
                    // before the request moves to the io scheduler.
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                }
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                }
                .subscribe(
                    { it: List<SubscriptionsVehiclesResponse> ->
                        val now = System.currentTimeMillis()
                        // Both dates are parsed from server strings and turned into milliseconds.
                        // For a start of 1000 and an end of 3000, the cut-off is 3000 - 1000 =
                        // 2000, so the item becomes selectable once now is past 2000 and counts as
                        // expired once now is past 3000.
                        val vehicleList: List<SubscriptionsListItem> = it.map {
                            val start = DateUtils.serverFormatToCalendar(it.subscriptionStartDate).time
                            val end = DateUtils.serverFormatToCalendar(it.subscriptionExpirationDate).time
                            val startTimestamp = DateUtils.toMilliseconds(start)
                            val endTimestamp = DateUtils.toMilliseconds(end)
                            SubscriptionsListItem(
                                id = it.id,
                                vehicleId = it.vehicleId,
                                vehicleName = "${it.brandName} ${it.modelName}",
                                vinNumber = it.vin,
                                plateNumber = it.plateNumber ?: "",
                                subscriptionStart = start,
                                subscriptionEnd = end,
                                // selectable once the first half of the subscription period has passed
                                isSelectable = now > endTimestamp - (endTimestamp - startTimestamp) / 2,
                                isExpired = now > endTimestamp
                            )
                        }

                        vehicles = vehicleList.toMutableList()
                        // Select-all is offered only when more than one vehicle can be selected.
                        requireView().findViewById<TextView>(R.id.select_all).visibility = if (vehicles.count { it.isSelectable } > 1) View.VISIBLE else View.GONE
                        refreshUi()
                    },
                    ::errorHander
                )
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        adapter = SubscriptionAdapter(context)
        // Casts the host, so attaching to any activity that is not a SubscriptionsScreen throws
        // ClassCastException.
        selectedIds = (context as SubscriptionsScreen).selectedIds
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subscriptions_list, container, false)
    }

    /**
     * action 0 is the select-all toggle and action 1 is the next button, matching the two places
     * where onViewCreated installs it.
     */
    class ClickHandler(private val action: Int, private val owner: SubscriptionsListFragment) : View.OnClickListener {

        override fun onClick(view: View?) {
            when (action) {
                0 -> {
                    // Works as a toggle: an empty selection becomes every selectable id, and any
                    // other selection, even a partial one, is cleared.
                    val needUnselectAll = owner.selectedIds.isEmpty()
                    owner.selectedIds.clear()
                    if (needUnselectAll) {
                        owner.selectedIds.addAll(owner.vehicles.filter { it.isSelectable }.map { vehicle: SubscriptionsListItem -> vehicle.id }.toList())
                    }
                    owner.refreshUi()
                }
                1 -> {
                    // Does nothing when the fragment is not attached to a SubscriptionsScreen.
                    val screen = owner.activity as? SubscriptionsScreen ?: return
                    val selectedVehicles = owner.vehicles.filter { owner.selectedIds.contains(it.id) }.toTypedArray()
                    // Writes back only ids that are still in the loaded list, so ids for vehicles
                    // that are no longer shown are dropped.
                    screen.selectedIds = selectedVehicles.toList().map { it.id }.toMutableSet()
                    screen.setRefreshEnabled(false)
                    val adapter = screen.pagerAdapter
                    val fragment = SubscriptionsFragment()
                    val bundle = Bundle()
                    // The selected items go to the next fragment as a serializable array under the
                    // "vehicles" key.
                    bundle.putSerializable("vehicles", selectedVehicles)
                    fragment.arguments = bundle
                    // Puts the new fragment in the pager adapter's listFragment slot and sets
                    // firstTabRecreating before notifyDataSetChanged, so the pager rebuilds with
                    // it.
                    adapter.listFragment = fragment
                    adapter.firstTabRecreating = true
                    adapter.notifyDataSetChanged()
                }
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsLogger.logEvent(RemoteCommandStatus.SUBSCRIPTIONS_LIST)
        requireView().findViewById<TextView>(R.id.select_all).setOnClickListener(ClickHandler(0, this))
        loadVehicles()
        // Taps on items that cannot be selected are ignored. A selectable item toggles its id in
        // or out of selectedIds.
        requireView().findViewById<ListView>(R.id.list_view).onItemClickListener = AdapterView.OnItemClickListener { _, view, position, _ ->
            val vehicle = vehicles[position]
            if (vehicle.isSelectable) {
                if (selectedIds.contains(vehicle.id)) {
                    selectedIds.remove(vehicle.id)
                } else {
                    selectedIds.add(vehicle.id)
                }
                refreshUi()
            }

        }
        val listView = requireView().findViewById<ListView>(R.id.list_view)
        listView.adapter = adapter
        requireView().findViewById<ListView>(R.id.list_view).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                val listView = requireView().findViewById<ListView>(R.id.list_view)
                // Treats the list as being at the top when its first child sits at offset 0 or
                // when there are no children.
                val isListAtTop = (listView.getChildAt(0)?.top ?: 0) == 0
                (activity as SubscriptionsScreen?)?.setRefreshEnabled(isListAtTop)
                val drawableRes = if (isListAtTop) R.drawable.bg_border_bottom_grey else R.drawable.bg_white_with_shadow_48dp
                requireView().findViewById<TextView>(R.id.select_all).background = ContextCompat.getDrawable(requireContext(), drawableRes)
            }
        })

        (activity as SubscriptionsScreen?)?.run {
            // A pull on the activity's swipe layout reloads the list through this fragment.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener(SwipeRefreshListener(this) { loadVehicles() })
        }
        requireView().findViewById<Button>(R.id.next_button).setOnClickListener(ClickHandler(1, this))

    }

    override fun onPause() {
        super.onPause()
        // Cancels any request still running, so no results reach the view after the fragment is
        // paused.
        disposables.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Reports this class under a fixed label whenever the fragment becomes menu-visible.
        if (menuVisible) StringFormatter.trackClassName(this::class.java, "this.javaClass.simpleName", "SubscriptionsList")
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
