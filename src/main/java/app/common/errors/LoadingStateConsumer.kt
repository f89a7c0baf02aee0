/*
 * Runs as the report request's doOnSubscribe step: when a request starts it shows the progress bar
 * and hides the header card and the list, and showReport later shows the header again and shows
 * the list only when some unit has visible codes.
 */
package app.common.errors

import android.view.View
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.squadron.isuzu.R

class LoadingStateConsumer<T>(private val fragment: DiagnosticsDetailsFragment) : io.reactivex.rxjava3.functions.Consumer<Any?> {
    override fun accept(t: Any?) {
        fragment.requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility =
            View.VISIBLE
        fragment.requireView().findViewById<CardView>(R.id.header_block).visibility = View.GONE
        fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
    }
}
