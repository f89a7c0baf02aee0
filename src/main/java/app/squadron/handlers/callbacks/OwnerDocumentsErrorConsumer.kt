/*
 * Error consumer for loading the owner's documents: it prints the stack trace and shows the
 * generic error toast, changing nothing else on the screen.
 */
package app.squadron.handlers.callbacks

import app.squadron.isuzu.R
import app.squadron.ui.profile.ProfileOwnerDocumentsScreen
import app.squadron.util.AppUtils
import io.reactivex.rxjava3.functions.Consumer

/**
 * The owner's documents could not be loaded: the form stays empty and the user is told so.
 */
class OwnerDocumentsErrorConsumer(val screen: ProfileOwnerDocumentsScreen) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
        AppUtils.showToast(screen, screen.getString(R.string.something_gone_wrong))
    }
}
