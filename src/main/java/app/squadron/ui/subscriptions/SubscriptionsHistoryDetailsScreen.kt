package app.squadron.ui.subscriptions

import android.os.Bundle
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import app.crypto.toUserFriendlyDateString
import app.squadron.api.ApiClient
import app.squadron.isuzu.R
import app.squadron.subscriptions.list.DetailsErrorConsumer
import app.subscriptions.VehicleListAdapter
import app.subscriptions.model.SubscriptionsHistoryItem
import app.subscriptions.model.SubscriptionsListItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * One subscription payment of the history tab (extra "item"), titled by its date: the vehicles it
 * paid for, found among the user's vehicles.
 */
class SubscriptionsHistoryDetailsScreen : AppCompatActivity() {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_subscriptions)
        val item = intent.getParcelableExtra<SubscriptionsHistoryItem>("item") ?: return finish()
        title = item.date.toUserFriendlyDateString()
        disposables.add(
            ApiClient.getService().getSubscriptionsVehicles()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ vehicles ->
                    findViewById<ListView>(R.id.list_view).adapter = VehicleListAdapter(this, vehicles
                        .filter { it.vehicleId in item.vehicles }
                        .map { SubscriptionsListItem(it.id, it.vehicleId, "${it.brandName} ${it.modelName}", it.vin, it.plateNumber ?: "") })
                }, DetailsErrorConsumer<Any>(this))
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }
}
