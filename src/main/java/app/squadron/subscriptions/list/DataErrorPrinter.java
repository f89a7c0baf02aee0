/*
 * Rx error handler for the subscriptions list that prints the stack trace first, then shows the
 * data-loading error toast in the fragment's context.
 */
package app.squadron.subscriptions.list;

import app.squadron.isuzu.R;
import app.squadron.util.AppUtils;

public final class DataErrorPrinter<T> implements io.reactivex.rxjava3.functions.Consumer {

    public final SubscriptionsFragment fragment;

    public DataErrorPrinter(SubscriptionsFragment subscriptionsFragment) {
        this.fragment = subscriptionsFragment;
    }

    @Override
    public void accept(Object error) {
        ((Throwable) error).printStackTrace();
        AppUtils.showToast(this.fragment.getContext(), this.fragment.getString(R.string.data_loading_error));
    }
}
