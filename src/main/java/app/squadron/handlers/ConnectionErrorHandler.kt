package app.squadron.handlers

import android.widget.Button
import app.squadron.isuzu.R
import app.squadron.ui.CarAddingVinSuccessScreen
import app.squadron.util.AppUtils
import io.reactivex.rxjava3.functions.Consumer
import java.util.NoSuchElementException

/**
 * Handles errors from the wake-up request on the VIN success screen.
 */
class ConnectionErrorHandler<T>(
    private val screen: CarAddingVinSuccessScreen
) : Consumer<Throwable> {

    /**
     * Any error re-enables the button and restores its label. NoSuchElementException shows a
     * timeout toast; other errors show a generic error toast.
     */
    override fun accept(error: Throwable) {
        screen.findViewById<Button>(R.id.wake_up_button).isEnabled = true
        screen.findViewById<Button>(R.id.wake_up_button).text =
            screen.resources.getString(R.string.car_adding_wake_up_button)
        if (error is NoSuchElementException) {
            AppUtils.showToast(screen, screen.getString(R.string.car_main_timeout))
        } else {
            AppUtils.showToast(screen, screen.getString(R.string.something_gone_wrong))
        }
    }

}
