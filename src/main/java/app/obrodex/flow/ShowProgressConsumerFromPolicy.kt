package app.obrodex.flow

import android.view.View
import android.widget.ProgressBar
import app.squadron.isuzu.R

/**
 * Shows the spinner when the policy request is subscribed.
 */
class ShowProgressConsumerFromPolicy(private val owner: CalculationsListFragment) : r.a.m.d.d<r.a.m.c.b> {

    override fun accept(disposable: r.a.m.c.b?) {

        owner.requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
    }
}
