/*
 * Handles a failed request on the VIN success screen by re-enabling wake_up_button and restoring
 * its label, so the action can be retried.
 */
package app.squadron.handlers

import android.widget.Button
import app.database.AssetReader
import app.squadron.isuzu.R
import app.squadron.ui.CarAddingVinSuccessScreen
import app.squadron.util.AppUtils
import io.reactivex.rxjava3.functions.Consumer

class ErrorConsumer<T>(private val screen:CarAddingVinSuccessScreen): Consumer<T> {
    override fun accept(errorT: T) {
        val error = errorT as Throwable
        val s: String? = screen.getString(R.string.server_side_error)
        screen.findViewById<Button>(R.id.wake_up_button).isEnabled = true
        screen.findViewById<Button>(R.id.wake_up_button).text = screen.getResources().getString(R.string.car_adding_wake_up_button)
        // Debug builds show an alert with the server-side error text, and other builds show a
        // short generic toast.
        if (AssetReader.isDebugMode()) AppUtils.showAlert(screen, screen.getString(R.string.error), s ?: "Нет данных об ошибке") else AppUtils.showToast(screen, screen.getString(R.string.something_gone_wrong))
    }
}
