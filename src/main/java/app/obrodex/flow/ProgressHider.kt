/*
 * Hides the list fragment's progress bar; requireView throws IllegalStateException if the fragment
 * has no view when this runs.
 */
package app.obrodex.flow

import android.view.View
import android.widget.ProgressBar
import app.squadron.isuzu.R
import io.reactivex.rxjava3.functions.Action

class ProgressHider(private val fragment: CalculationsListFragment) : Action {
    override fun run() {
        fragment.run {
            requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        }
    }
}
