/*
 * Serves as the report request's doFinally step, hiding the fragment's progress bar once the
 * request succeeds, fails or is disposed.
 */
package app.common.errors

import android.view.View
import android.widget.ProgressBar
import app.squadron.isuzu.R

class HideProgressAction(private val fragment: DiagnosticsDetailsFragment) : io.reactivex.rxjava3.functions.Action {
    override fun run() {
        fragment.requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
    }
}
