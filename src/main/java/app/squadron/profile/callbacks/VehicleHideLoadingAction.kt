/*
 * Runs as an RxJava Action that sets the vehicle documents screen's progress bar to GONE, removing
 * it from the layout.
 */
package app.squadron.profile.callbacks

import android.view.View
import android.widget.ProgressBar
import app.squadron.isuzu.R
import app.squadron.ui.profile.ProfileVehicleDocumentsScreen
import io.reactivex.rxjava3.functions.Action

class VehicleHideLoadingAction(val screen: ProfileVehicleDocumentsScreen) : Action {
    override fun run() {
        val progressBar = screen.findViewById<ProgressBar>(R.id.progress_bar)
        progressBar.setVisibility(View.GONE)
    }
}
