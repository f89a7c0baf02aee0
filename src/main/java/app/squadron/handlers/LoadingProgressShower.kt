package app.squadron.handlers

import android.view.View
import android.widget.ProgressBar
import app.squadron.isuzu.R
import app.squadron.ui.CarAddingFinalScreen
import r.a.m.c.b
import r.a.m.d.d

class LoadingProgressShower(
    val screen: CarAddingFinalScreen
) : d<b> {

    /**
     * Called with the subscription when loading starts; only shows the progress bar, never hides
     * it.
     */
    override fun accept(disposable: b) {
        val progressBar = screen.findCachedViewById(R.id.progress_bar) as ProgressBar
        progressBar.visibility = View.VISIBLE
    }
}
