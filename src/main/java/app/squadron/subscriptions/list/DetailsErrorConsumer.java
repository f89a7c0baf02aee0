/*
 * Rx error handler for the subscriptions history details screen that prints the stack trace and
 * then shows the data-loading error toast.
 */
package app.squadron.subscriptions.list;

import android.app.Activity;

import app.squadron.isuzu.R;
import app.squadron.ui.subscriptions.SubscriptionsHistoryDetailsScreen;
import app.squadron.util.AppUtils;

public final class DetailsErrorConsumer<T> implements io.reactivex.rxjava3.functions.Consumer {

    public final SubscriptionsHistoryDetailsScreen screen;

    public DetailsErrorConsumer(SubscriptionsHistoryDetailsScreen subscriptionsHistoryDetailsScreen) {
        this.screen = subscriptionsHistoryDetailsScreen;
    }

    @Override
    public void accept(Object error) {
        ((Throwable) error).printStackTrace();
        // The screen is cast to Activity for the toast context, so the instance given must be an
        // Activity.
        AppUtils.showToast((Activity) this.screen, this.screen.getString(R.string.data_loading_error));
    }
}
