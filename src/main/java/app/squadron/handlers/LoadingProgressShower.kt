/*
 * Makes the screen's progress bar visible when a subscription starts; the Disposable argument fits
 * doOnSubscribe's signature and is not used.
 */
package app.squadron.handlers

import android.view.View
import android.widget.ProgressBar
import app.squadron.isuzu.R
import app.squadron.ui.CarAddingFinalScreen
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

class LoadingProgressShower(
    val screen: CarAddingFinalScreen
) : Consumer<Disposable> {

    override fun accept(disposable: Disposable) {
        val progressBar = screen.findCachedViewById(R.id.progress_bar) as ProgressBar
        progressBar.visibility = View.VISIBLE
    }
}
