/*
 * RxJava error handler for the documents load of ProfileVehicleDocumentsScreen. It logs the stack
 * trace and shows the generic something_gone_wrong toast on that screen.
 */
package shared.app.ui.profile

import app.squadron.isuzu.R
import app.squadron.ui.profile.ProfileVehicleDocumentsScreen
import app.squadron.util.AppUtils
import io.reactivex.rxjava3.functions.Consumer

/**
 * The vehicle's documents could not be loaded: the form stays empty and the user is told so.
 */
class VehicleDocumentsErrorConsumer(val screen: ProfileVehicleDocumentsScreen) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
        AppUtils.showToast(screen, screen.getString(R.string.something_gone_wrong))
    }
}
