/*
 * Shows the VIN of the car being added and lets the user send a wake-up command for that vehicle.
 * The wake-up request runs on an IO thread and reports back on the main thread to WakeUpTask or
 * ErrorConsumer. Its disposable blocks a second request while one runs and is released in
 * onDestroy. An analytics event is logged each time the screen is created.
 */
package app.squadron.ui

import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.squadron.App
import app.squadron.analytics.AnalyticsLogger
import app.squadron.analytics.RemoteCommandStatus
import app.squadron.api.ApiClient
import app.squadron.api.ApiService
import app.squadron.handlers.ErrorConsumer
import app.squadron.handlers.WakeUpTask
import app.squadron.isuzu.R
import app.obrodex.format.StringFormatter

class CarAddingVinSuccessScreen: AppCompatActivity() {
    var wakeUpDisposable: io.reactivex.rxjava3.disposables.Disposable = io.reactivex.rxjava3.internal.disposables.EmptyDisposable.INSTANCE
    var disposable: io.reactivex.rxjava3.disposables.Disposable = io.reactivex.rxjava3.internal.disposables.EmptyDisposable.INSTANCE
    lateinit var retrofitServices: ApiService
    var startTime: Long = 0

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adding_car_vin_success)

        val blockHeader = BlockHeader(this)
        (findViewById(R.id.toolbar_container) as FrameLayout).addView(blockHeader, 0)
        blockHeader.setHeaderText(getString(R.string.car_adding_title))
        blockHeader.setBackButton(false)

        // Assigned before the click listener is set, so the lateinit field is ready by the time
        // the button can be pressed.
        retrofitServices = ApiClient.getRetrofit(0, true, true).create(ApiService::class.java)

        (findViewById(R.id.wake_up_button) as Button).setOnClickListener { view ->
            (findViewById(R.id.wake_up_button) as Button).setEnabled(false)
            (findViewById(R.id.wake_up_button) as Button).setText(resources.getString(R.string.button_wait))
            // The button is disabled and relabelled first; this check then skips a new request
            // while one is still running, since EmptyDisposable.INSTANCE and a finished
            // subscription both report disposed.
            if (wakeUpDisposable.isDisposed()) {
                wakeUpDisposable = retrofitServices.wakeUpCar(App.vehicleId)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(WakeUpTask(this), ErrorConsumer(this))
            }
        }

        (findViewById(R.id.vin_value) as TextView).setText(App.carVin)

        AnalyticsLogger.logEvent(RemoteCommandStatus.ADD_VEHICLE_VIN_CHECKED)
    }

    override fun onDestroy() {
        // Cancels a wake-up still in flight so its handlers do not run after the screen is gone.
        wakeUpDisposable.dispose()
        disposable.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        StringFormatter.trackClassName(CarAddingVinSuccessScreen::class.java, "this.javaClass.simpleName", "CarAddingVinSuccess")
    }
}
