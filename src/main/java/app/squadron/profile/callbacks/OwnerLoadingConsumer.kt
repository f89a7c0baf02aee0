/*
 * Shows the owner documents screen's progress bar whenever any value arrives, ignoring the value,
 * so it can be attached as a start-of-loading hook.
 */
package app.squadron.profile.callbacks

import android.view.View
import android.widget.ProgressBar
import app.squadron.isuzu.R
import app.squadron.ui.profile.ProfileOwnerDocumentsScreen
import io.reactivex.rxjava3.functions.Consumer

class OwnerLoadingConsumer<T : Any>(val screen: ProfileOwnerDocumentsScreen) : Consumer<T> {

    override fun accept(t: T) {
        val progressBar = screen.findViewById<ProgressBar>(R.id.progress_bar)
        progressBar.setVisibility(View.VISIBLE)
    }
}
