/*
 * Click handler for a SubscriptionTypeView that reports the view's subscription type, not the view
 * itself, to its callback. The callback is looked up on every click, so one set later still
 * receives clicks, and a click with none set does nothing.
 */
package app.subscriptions.callbacks.views;

import android.view.View;

import app.squadron.ui.subscriptions.widgets.SubscriptionTypeView;

public final class SubscriptionTypeClickListener implements View.OnClickListener {

    public final SubscriptionTypeView typeView;

    public SubscriptionTypeClickListener(SubscriptionTypeView subscriptionTypeView) {
        this.typeView = subscriptionTypeView;
    }

    @Override
    public final void onClick(View view) {
        SubscriptionTypeView.Callback callback = this.typeView.getCallback();
        if (callback != null) {
            callback.onTypeSelected(this.typeView.getType());
        }
    }
}
