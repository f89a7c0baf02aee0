/*
 * Takes the subscription's Disposable, ignores it, and makes the calculation list fragment's
 * progress bar visible; requireView throws if there is no view.
 */
package app.obrodex.flow

import android.view.View
import android.widget.ProgressBar
import app.squadron.isuzu.R

class ShowProgressConsumerFromPolicy(private val owner: CalculationsListFragment) : io.reactivex.rxjava3.functions.Consumer<io.reactivex.rxjava3.disposables.Disposable> {

    override fun accept(disposable: io.reactivex.rxjava3.disposables.Disposable?) {

        owner.requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
    }
}
