/*
 * Runnable that reads task.screen each time it runs and has
 * SubscriptionsPaymentScreen.refreshPaymentStatus refresh that screen's payment status.
 */
package app.squadron.subscriptions.list;

import app.squadron.ui.subscriptions.SubscriptionsPaymentScreen;

public final class PaymentRefreshTask implements Runnable {

    public final PaymentPollTask task;

    public PaymentRefreshTask(PaymentPollTask paymentPollTask) {
        this.task = paymentPollTask;
    }

    @Override
    public final void run() {
        SubscriptionsPaymentScreen.refreshPaymentStatus(this.task.screen);
    }
}
