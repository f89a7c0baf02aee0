/*
 * Hides the preview fragment's progress bar when run; requireView throws if the fragment has no
 * view.
 */
package app.obrodex.flow

import android.view.View
import android.widget.ProgressBar
import app.squadron.isuzu.R

class HideProgressActionFromPayment(private val owner: PolicyPreviewFragment) : io.reactivex.rxjava3.functions.Action {

    override fun run() {

        owner.requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
    }
}
