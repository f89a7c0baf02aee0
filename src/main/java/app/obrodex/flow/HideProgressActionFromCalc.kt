/*
 * Hides the calculation list's progress bar when run; requireView throws if the fragment has no
 * view.
 */
package app.obrodex.flow

import android.view.View
import android.widget.ProgressBar
import app.squadron.isuzu.R

class HideProgressActionFromCalc(private val owner: CalculationsListFragment) : io.reactivex.rxjava3.functions.Action {

    override fun run() {

        owner.requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
    }
}
