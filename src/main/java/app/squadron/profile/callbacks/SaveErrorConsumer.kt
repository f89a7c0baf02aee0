/*
 * Error consumer for saving the account on ProfileAccountScreen: it prints the stack trace and
 * shows the generic error toast, leaving the entered values in place.
 */
package app.squadron.profile.callbacks

import app.squadron.isuzu.R
import app.squadron.ui.profile.ProfileAccountScreen
import app.squadron.util.AppUtils
import io.reactivex.rxjava3.functions.Consumer

/**
 * The account was not saved on the server: the user is told so and can save again.
 */
class SaveErrorConsumer(val screen: ProfileAccountScreen) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
        AppUtils.showToast(screen, screen.getString(R.string.something_gone_wrong))
    }
}
