/*
 * Rx error handler for the car list screen that, whatever the error, shows the generic server
 * error toast using the fragment's context and strings.
 */
package app.carlist.ui;

import app.squadron.isuzu.R;
import app.squadron.util.AppUtils;

public final class CarListErrorConsumer<T> implements io.reactivex.rxjava3.functions.Consumer {

    public final CarListFragment fragment;

    public CarListErrorConsumer(CarListFragment carListFragment) {
        this.fragment = carListFragment;
    }

    @Override
    public void accept(Object error) {
        AppUtils.showToast(this.fragment.getContext(), this.fragment.getString(R.string.server_side_error));
    }
}
