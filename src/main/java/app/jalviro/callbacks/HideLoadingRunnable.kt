/*
 * Hides the screen's progress bar by setting it to GONE, undoing the VISIBLE state that
 * ShowLoadingConsumer and ShowProgressConsumer set on the same view.
 */
package app.jalviro.callbacks

import android.view.View
import android.widget.ProgressBar
import app.squadron.isuzu.R
import app.squadron.ui.jalviro.JalviroScreen
import io.reactivex.rxjava3.functions.Action

class HideLoadingRunnable(val screen: JalviroScreen) : Action {
    override fun run() {
        val progressBar = screen.findViewById<View>(R.id.progress_bar) as ProgressBar
        progressBar.visibility = View.GONE
    }
}
