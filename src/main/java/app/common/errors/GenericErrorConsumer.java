/*
 * Rx error handler for the diagnostics details fragment that answers any error with the generic
 * something-went-wrong toast, without logging or inspecting the Throwable.
 */
package app.common.errors;

import app.squadron.isuzu.R;
import app.squadron.util.AppUtils;

public final class GenericErrorConsumer<T> implements io.reactivex.rxjava3.functions.Consumer {

    public final DiagnosticsDetailsFragment fragment;

    public GenericErrorConsumer(DiagnosticsDetailsFragment diagnosticsDetailsFragment) {
        this.fragment = diagnosticsDetailsFragment;
    }

    @Override
    public void accept(Object error) {
        AppUtils.showToast(this.fragment.getContext(), this.fragment.getString(R.string.something_gone_wrong));
    }
}
