package app.squadron.handlers

import android.view.View
import app.squadron.App
import app.squadron.util.AppUtils
import app.squadron.isuzu.R
import app.sync.QueueCommandTask
import app.sync.ShowProgressConsumer
import app.sync.WakeUpErrorConsumer
import io.reactivex.rxjava3.disposables.Disposable

class VehicleLookupClickListener(
    val fragment: CarDetailsFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {

        // In demo mode this function is unavailable
        if (App.demoMode) {
            AppUtils.showToast(
                fragment.context,
                fragment.getString(R.string.demo_func_unavailable)
            )
        } else {
            // Otherwise start a request for the current vehicle unless one is already pending
            val commandQueue = fragment.refreshController
            val vehicleId = App.vehicleId
            // Skips the request while this vehicle id is still in pendingCommands, so repeated
            // taps start only one load.
            if (!commandQueue.pendingCommands.contains(vehicleId)) {

                // Subscribe to the service call for this vehicle
                val disposable: Disposable =
                    commandQueue.service.wakeUpCar(vehicleId)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .doOnSubscribe(ShowProgressConsumer<Any>(commandQueue, vehicleId))
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                            QueueCommandTask(commandQueue, vehicleId),
                            WakeUpErrorConsumer<Any>(commandQueue, vehicleId)
                        )

                // Stored so the queue can dispose the subscription later.
                commandQueue.disposables.add(disposable) // Add the subscription to the queue's disposables
            }
        }
    }
}
