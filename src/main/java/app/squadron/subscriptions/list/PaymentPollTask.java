/*
 * The timer runs this task on its own thread, so each run only posts a PaymentRefreshTask built
 * with this task to the screen's UI thread, where views may be touched.
 */
package app.squadron.subscriptions.list;

import java.util.TimerTask;

import app.squadron.ui.subscriptions.SubscriptionsPaymentScreen;

/**
 * Timer task of the payment screen: each run asks, on the main thread, whether the order is paid.
 */
public final class PaymentPollTask extends TimerTask {

    public final SubscriptionsPaymentScreen screen;

    public PaymentPollTask(SubscriptionsPaymentScreen subscriptionsPaymentScreen) {
        this.screen = subscriptionsPaymentScreen;
    }

    @Override
    public void run() {
        screen.runOnUiThread(new PaymentRefreshTask(this));
    }
}
