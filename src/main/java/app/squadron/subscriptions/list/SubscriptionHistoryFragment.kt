/*
 * Loads the payment history and the subscription types together and joins them into
 * SubscriptionsHistoryItem rows. The rows go to HistoryAdapter with a diff against its current
 * items. The load runs once per view creation and is cleared with the view, and the fragment is
 * the adapter's item listener.
 */
package app.squadron.subscriptions.list

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.squadron.api.ApiClient
import app.squadron.isuzu.R
import app.squadron.util.AppUtils
import app.subscriptions.HistoryAdapter
import app.squadron.ui.subscriptions.SubscriptionsHistoryDetailsScreen
import app.subscriptions.model.SubscriptionsHistoryItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The history tab: the user's subscription payments, in the order the service lists them. A
 * payment's duration is that of the plan it paid for; tapping it opens its details.
 */
internal class SubscriptionHistoryFragment : Fragment(), HistoryAdapter.HistoryItemListener {

    private val services = ApiClient.getService()
    private val disposables = CompositeDisposable()
    internal val adapter = HistoryAdapter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subscription_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SubscriptionHistoryFragment.adapter
        }
        // doOnSubscribe sits below subscribeOn, so it runs on the main thread that subscribes
        // here. doFinally runs after observeOn, so the progress bar is hidden on the main thread
        // after success or error.
        disposables.add(
            Single.zip(services.getSubscriptionsHistory(), services.getSubscriptionsTypes()) { history, types ->
                val durations = types.associate { it.id to it.duration }
                // Only the first cart entry sets the duration, so an empty cart or an unknown type
                // gives 0; for example, cart subscription 3 with type 3 lasting 12 gives 12.
                // isSuccess is true only for the exact state "paid".
                history.rows.map { row ->
                    SubscriptionsHistoryItem(
                        id = row.id,
                        date = row.transaction.completedAt,
                        duration = row.cart.firstOrNull()?.let { durations[it.subscription] } ?: 0,
                        price = row.cost,
                        isSuccess = row.state == "paid",
                        vehicles = row.cart.map { it.car }
                    )
                }
            }
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE }
                .subscribe({ items ->
                    adapter.submitWithDiff(items, HistoryAdapter.HistoryDiffCallback(items, adapter.items))
                }, { error ->
                    error.printStackTrace()
                    AppUtils.showToast(context, getString(R.string.data_loading_error))
                })
        )
    }

    override fun onItemSelected(item: SubscriptionsHistoryItem) {
        // The whole item goes as the "item" extra, so SubscriptionsHistoryItem must be Parcelable
        // or Serializable for putExtra to take it.
        startActivity(Intent(context, SubscriptionsHistoryDetailsScreen::class.java).putExtra("item", item))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, not dispose, so the same CompositeDisposable still accepts the load of a
        // recreated view.
        disposables.clear()
    }
}
