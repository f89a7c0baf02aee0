/*
 * Shows a SubscriptionsHistoryItem passed in the intent, filling the text views at once and the
 * vehicle list after a network call. The call runs on the io scheduler and answers on the main
 * thread, and its subscription stays in disposables until onDestroy.
 */
package app.squadron.ui.subscriptions

import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.crypto.toUserFriendlyDateString
import app.database.AssetReader
import app.squadron.api.ApiClient
import app.squadron.isuzu.R
import app.squadron.subscriptions.list.DetailsErrorConsumer
import app.subscriptions.VehicleCheckAdapter
import app.subscriptions.model.SubscriptionsHistoryItem
import app.subscriptions.model.SubscriptionsListItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * One payment of the history tab (extra "item"): its date, duration, price and result, and the
 * vehicles it was for, found among the user's vehicles, ticked when it was paid.
 */
class SubscriptionsHistoryDetailsScreen : AppCompatActivity() {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscriptions_history_details)
        @Suppress("DEPRECATION")
        val item = intent.getParcelableExtra<SubscriptionsHistoryItem>("item") ?: return finish()
        // The date string becomes the window title and is reused for the date view.
        title = item.date.toUserFriendlyDateString()
        findViewById<TextView>(R.id.date).text = title
        // The plural form is chosen by duration, and the same number is formatted into it; for
        // example, 2 picks the form for 2 and shows "2".
        findViewById<TextView>(R.id.duration).text = resources.getQuantityString(R.plurals.years_plural, item.duration, item.duration)
        findViewById<TextView>(R.id.price).text = getString(R.string.price_with_currency, AssetReader.formatPrice(item.price))
        findViewById<TextView>(R.id.status).setText(
            if (item.isSuccess) R.string.subscriptions_history_paid else R.string.subscriptions_history_rejected
        )
        disposables.add(
            ApiClient.getService().getSubscriptionsVehicles()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ vehicles ->
                    findViewById<ListView>(R.id.list_view).adapter = VehicleCheckAdapter(this, item.isSuccess, vehicles
                        .filter { it.vehicleId in item.vehicles }
                        .map { SubscriptionsListItem(it.id, it.vehicleId, "${it.brandName} ${it.modelName}", it.vin, it.plateNumber ?: "") })
                }, DetailsErrorConsumer<Any>(this))
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes the vehicles request, so an answer that arrives after destruction
        // never sets an adapter.
        disposables.clear()
    }
}
