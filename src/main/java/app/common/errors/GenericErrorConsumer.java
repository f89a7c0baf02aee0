package app.common.errors;

import app.squadron.isuzu.R;
import app.squadron.util.AppUtils;

/**
 * Error consumer that shows a generic toast and never logs the error.
 */
public final class GenericErrorConsumer<T> implements r.a.m.d.d {

    public final DiagnosticsDetailsFragment fragment;

    public GenericErrorConsumer(DiagnosticsDetailsFragment diagnosticsDetailsFragment) {
        this.fragment = diagnosticsDetailsFragment;
    }

    @Override
    public void accept(Object error) {
        AppUtils.showToast(this.fragment.getContext(), this.fragment.getString(R.string.something_gone_wrong));
    }
}
