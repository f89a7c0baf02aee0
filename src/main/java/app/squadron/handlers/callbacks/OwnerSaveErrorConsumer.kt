/*
 * Error consumer for saving the owner's documents. The failure goes to the stack trace, the user
 * sees the generic error toast, and the entered fields are not touched.
 */
package app.squadron.handlers.callbacks

import app.squadron.isuzu.R
import app.squadron.ui.profile.ProfileOwnerDocumentsScreen
import app.squadron.util.AppUtils
import io.reactivex.rxjava3.functions.Consumer

/**
 * The owner's documents were not saved: the user is told so and can save again.
 */
class OwnerSaveErrorConsumer(val screen: ProfileOwnerDocumentsScreen) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
        AppUtils.showToast(screen, screen.getString(R.string.something_gone_wrong))
    }
}
