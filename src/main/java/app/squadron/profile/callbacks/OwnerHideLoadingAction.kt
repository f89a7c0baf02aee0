/*
 * Runs as an RxJava Action that sets the owner documents screen's progress bar to GONE, removing
 * it from the layout.
 */
package app.squadron.profile.callbacks

import android.view.View
import android.widget.ProgressBar
import app.squadron.isuzu.R
import app.squadron.ui.profile.ProfileOwnerDocumentsScreen
import io.reactivex.rxjava3.functions.Action

class OwnerHideLoadingAction(val screen: ProfileOwnerDocumentsScreen) : Action {
    override fun run() {
        val progressBar = screen.findViewById<ProgressBar>(R.id.progress_bar)
        progressBar.setVisibility(View.GONE)
    }
}
