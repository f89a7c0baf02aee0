// Stands in for the accessors that the Kotlin Android Extensions plugin (no longer available)
// generated in kotlinx.android.synthetic.main.screen_notifications_log_details:
// each one finds its view of layout/activity_notifications_log_details.xml by the app's R id.

package kotlinx.android.synthetic.main.screen_notifications_log_details

import android.app.Activity
import android.widget.ProgressBar
import app.squadron.isuzu.R

/**
 * A missing view throws here; the plugin's accessor gave null and cached views.
 */
val Activity.loading_progress: ProgressBar get() = findViewById<ProgressBar>(R.id.loading_progress)!!
