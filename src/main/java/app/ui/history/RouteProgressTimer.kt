/*
 * Moves a screen's loading bar forward on each countdown tick and does nothing when the countdown
 * ends.
 */
package app.ui.history

import android.os.CountDownTimer
import android.widget.ProgressBar
import app.squadron.ui.notifications.NotificationsLogDetailsScreen
import kotlinx.android.synthetic.main.screen_notifications_log_details.*

class RouteProgressTimer(
    val screen: NotificationsLogDetailsScreen,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
    }

    override fun onTick(millisUntilFinished: Long) {
        // The tick count lives on the screen and is never reset here, so after three ticks the bar
        // shows 36, and a second timer continues from that count.
        screen.retryCount++
        val progressBar = screen.loading_progress as ProgressBar
        // Each tick advances the loading progress by a fixed step
        progressBar.progress = screen.retryCount * 12
    }
}
