/*
 * Looks up the activity's swipe_refresh layout, turns its spinner off and then calls the reload
 * function it was built with; it keeps no state between pulls.
 */
package app.squadron.subscriptions.list

import android.app.Activity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.squadron.isuzu.R

/**
 * Reloads through [reload] and drops the pull-to-refresh spinner at once: the list shows its own
 * progress bar while loading.
 */
class SwipeRefreshListener(private val activity: Activity, private val reload: () -> Unit) :
    SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        reload()
    }
}
