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
     * Only NoSuchElementException is handled: it re-enables the button, restores its label and
     * shows a timeout toast. Other errors are ignored.
     */
    override fun accept(error: Throwable) {
        if (error is NoSuchElementException) {
            screen.findViewById<Button>(R.id.wake_up_button).isEnabled = true
            screen.findViewById<Button>(R.id.wake_up_button).text =
                screen.resources.getString(R.string.car_adding_wake_up_button)
            AppUtils.showToast(screen, screen.getString(R.string.car_main_timeout))
        }
    }

}
