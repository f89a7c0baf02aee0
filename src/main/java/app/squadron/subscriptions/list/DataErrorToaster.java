/*
 * Rx error handler for the subscriptions fragment that shows the data-loading error toast and then
 * prints the stack trace, the reverse order of DataErrorPrinter.
 */
package app.squadron.subscriptions.list;

import app.squadron.isuzu.R;
import app.squadron.util.AppUtils;

public final class DataErrorToaster<T> implements io.reactivex.rxjava3.functions.Consumer {

    public final SubscriptionsFragment fragment;

    public DataErrorToaster(SubscriptionsFragment subscriptionsFragment) {
        this.fragment = subscriptionsFragment;
    }

    @Override
    public void accept(Object error) {
        Throwable th = (Throwable) error;
        AppUtils.showToast(this.fragment.getContext(), this.fragment.getString(R.string.data_loading_error));
        th.printStackTrace();
    }
}
