/*
 * Error consumer for RegistrationFinalScreen's submission: it prints the failure, hides the
 * screen's progress bar and shows a generic error toast.
 */
package app.squadron.handlers

import android.view.View
import android.widget.ProgressBar

import app.squadron.isuzu.R
import app.squadron.ui.RegistrationFinalScreen
import app.squadron.util.AppUtils

import io.reactivex.rxjava3.functions.Consumer

/**
 * Failure of RegistrationFinalScreen's profile update or registration: hides the progress bar that
 * RegistrationProgressConsumer showed and tells the user the data was not sent, so the form can be
 * submitted again.
 */
class RegistrationErrorHandler(
    val finalScreen: RegistrationFinalScreen
) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
        finalScreen.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        // Every error type gets the same message; the details only reach the stack trace printed
        // above.
        AppUtils.showToast(finalScreen, finalScreen.getString(R.string.something_gone_wrong))
    }
}
