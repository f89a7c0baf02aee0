/*
 * Runs as an RxJava Action that sets the account screen's progress bar to GONE, which also removes
 * it from the layout.
 */
package app.squadron.profile.callbacks

import android.view.View
import android.widget.ProgressBar
import app.squadron.isuzu.R
import app.squadron.ui.profile.ProfileAccountScreen
import io.reactivex.rxjava3.functions.Action

class AccountHideLoadingAction(val screen: ProfileAccountScreen) : Action {
    override fun run() {
        val progressBar = screen.findViewById<ProgressBar>(R.id.progress_bar)
        progressBar.setVisibility(View.GONE)
    }
}
