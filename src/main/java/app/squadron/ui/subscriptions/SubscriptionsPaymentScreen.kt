/*
 * Runs the payment page in a WebView while a daemon Timer fires every POLL_PERIOD milliseconds.
 * refreshPaymentStatus is the way in to checkPayment, which asks for the user's subscription
 * history; checking keeps at most one such request in flight. When a row for orderId appears,
 * showResult stops the timer, swaps the page for the result and records in paid what the Done
 * button does.
 */
package app.squadron.ui.subscriptions

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.squadron.api.ApiClient
import app.squadron.isuzu.R
import app.squadron.subscriptions.list.PaymentPollTask
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.URLEncoder
import java.util.Timer

/**
 * The payment of an order (extra "order_id") on the payment service's page, with the receipt data
 * (extra "extra_data", JSON). Meanwhile the order's state is polled in the user's history; once the
 * order is paid or rejected the page gives way to the result. Done after a payment reopens the
 * subscriptions, which then show the new periods.
 */
class SubscriptionsPaymentScreen : AppCompatActivity() {

    private val disposables = CompositeDisposable()
    /**
     * The timer is a daemon, so its thread never keeps the process alive. It is cancelled in
     * showResult and again in onDestroy, and Timer ignores the repeated cancel.
     */
    private val timer = Timer(true)
    private var orderId = ""
    private var checking = false
    private var paid = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscriptions_payment)
        orderId = intent.getStringExtra("order_id") ?: return finish()
        findViewById<WebView>(R.id.web_view).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            // The receipt JSON is URL-encoded into the data query parameter; a missing extra sends
            // it empty.
            loadUrl(getString(R.string.server_subscriptions) + "orders/" + orderId + "/payment?data=" +
                    URLEncoder.encode(intent.getStringExtra("extra_data") ?: "", "UTF-8"))
        }
        findViewById<Button>(R.id.done_button).setOnClickListener {
            // CLEAR_TOP brings back an existing SubscriptionsScreen with everything above it
            // removed. Without a payment the button only closes this screen.
            if (paid) startActivity(Intent(this, SubscriptionsScreen::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            finish()
        }
        // The first check comes after 3000 ms, then one every 3000 ms.
        timer.schedule(PaymentPollTask(this), POLL_PERIOD, POLL_PERIOD)
    }

    private fun checkPayment() {
        // Skips a tick while a request is still running or the screen is closing. doFinally resets
        // the flag after success and error alike, so a failed request is tried again on the next
        // tick.
        if (checking || isFinishing) return
        checking = true
        disposables.add(
            ApiClient.getService().getSubscriptionsHistory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { checking = false }
                .subscribe({ history ->
                    history.rows.firstOrNull { it.id == orderId }?.let { showResult(it.state == "paid") }
                }, { it.printStackTrace() })
        )
    }

    private fun showResult(success: Boolean) {
        timer.cancel()
        paid = success
        findViewById<View>(R.id.web_view).visibility = View.GONE
        findViewById<View>(R.id.result_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.result_text).setText(
            if (success) R.string.subscriptions_payment_success else R.string.subscriptions_payment_failed
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        disposables.clear()
    }

    companion object {
        const val POLL_PERIOD = 3000L

        @JvmStatic
        fun refreshPaymentStatus(screen: SubscriptionsPaymentScreen) = screen.checkPayment()
    }
}
