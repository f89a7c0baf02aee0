package app.squadron.handlers

import android.view.View
import app.squadron.App
import app.squadron.util.AppUtils
import app.squadron.isuzu.R
import app.sync.QueueCommandTask
import app.sync.ShowProgressConsumer
import app.sync.WakeUpErrorConsumer
import r.a.m.c.b

class VehicleLookupClickListener(
    val fragment: CarDetailsFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {

        // In demo mode this function is unavailable
        if (App.enabled) {
            AppUtils.showToast(
                fragment.context,
                fragment.getString(R.string.demo_func_unavailable)
            )
        } else {
            // Otherwise start a request for the current vehicle unless one is already pending
            val commandQueue = fragment.refreshController
            val vehicleId = App.userId
            // Skips the request while this vehicle id is still in pendingCommands, so repeated
            // taps start only one load.
            if (!commandQueue.pendingCommands.contains(vehicleId)) {

                // Subscribe to the service call for this vehicle
                val disposable: b =
                    commandQueue.service.wakeUpCar(vehicleId)
                        .i(r.a.m.h.a_2.b_3)
                        .e(ShowProgressConsumer(commandQueue, vehicleId))
                        .f(r.a.m.a.a.b.a())
                        .g(
                            QueueCommandTask(commandQueue, vehicleId),
                            WakeUpErrorConsumer(commandQueue, vehicleId)
                        )

                // Stored so the queue can dispose the subscription later.
                commandQueue.disposables.b(disposable) // Add the subscription to the queue's disposables
            }
        }
    }
}
