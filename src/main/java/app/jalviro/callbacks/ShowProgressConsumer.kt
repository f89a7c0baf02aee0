/*
 * Does the same as ShowLoadingConsumer: any received value, whatever it is, sets the screen's
 * progress bar to VISIBLE.
 */
package app.jalviro.callbacks

import android.view.View
import android.widget.ProgressBar
import app.squadron.isuzu.R
import app.squadron.ui.jalviro.JalviroScreen
import io.reactivex.rxjava3.functions.Consumer

class ShowProgressConsumer<T>(val screen: JalviroScreen) : Consumer<T> {
    override fun accept(o: T) {
        val progressBar = screen.findViewById<View>(R.id.progress_bar) as ProgressBar
        progressBar.visibility = View.VISIBLE
    }
}
