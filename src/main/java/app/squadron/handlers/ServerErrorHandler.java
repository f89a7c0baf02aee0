/*
 * Reports a server-side failure by showing a toast when an RxJava stream errors in a
 * CarInfoFragment.
 */
package app.squadron.handlers;

import androidx.fragment.app.Fragment;

import app.squadron.util.AppUtils;
import app.squadron.isuzu.R;

import io.reactivex.rxjava3.functions.Consumer;

public final class ServerErrorHandler implements Consumer {
    public final CarInfoFragment fragment;

    public ServerErrorHandler(CarInfoFragment carInfoFragment) {
        this.fragment = carInfoFragment;
    }

    @Override // reactive.core.common.functions.Consumer
    public final void accept(Object obj) {
        Fragment fragment = this.fragment;
        // The error object is ignored. Fragment.getString needs the fragment to still be attached,
        // or it throws.
        AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.server_side_error));
    }
}
