package app.jalviro.callbacks

import android.view.View
import android.widget.ProgressBar
import app.squadron.isuzu.R
import app.squadron.ui.jalviro.JalviroScreen
import r.a.m.d.a_2

/**
 * Hides the progress bar with GONE so it also gives up its layout space.
 */
class HideLoadingRunnable(val screen: JalviroScreen) : a_2 {
    override fun run() {
        val progressBar = screen.findViewById<View>(R.id.progress_bar) as ProgressBar
        progressBar.visibility = View.GONE
    }
}
