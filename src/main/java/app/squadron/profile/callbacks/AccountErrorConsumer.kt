/*
 * Error consumer for loading the account on ProfileAccountScreen: it prints the failure and shows
 * the generic error toast, with no retry of its own.
 */
package app.squadron.profile.callbacks

import app.squadron.isuzu.R
import app.squadron.ui.profile.ProfileAccountScreen
import app.squadron.util.AppUtils
import io.reactivex.rxjava3.functions.Consumer

/**
 * The account could not be loaded: the fields keep what they show and the user is told so.
 */
class AccountErrorConsumer(val screen: ProfileAccountScreen) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
        AppUtils.showToast(screen, screen.getString(R.string.something_gone_wrong))
    }
}
