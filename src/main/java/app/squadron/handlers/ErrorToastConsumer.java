/*
 * RxJava error consumer for the diagnostics fragment. Whatever Throwable arrives, it shows the
 * same something_gone_wrong toast using the fragment's context and string resources; the error
 * itself is neither shown nor logged.
 */
package app.squadron.handlers;

import androidx.fragment.app.Fragment;

import app.squadron.isuzu.R;
import app.squadron.util.AppUtils;

import io.reactivex.rxjava3.functions.Consumer;

public final class ErrorToastConsumer implements Consumer {
    public final DiagnosticsFragment fragment;

    /**
     * Called when error has occurred
     */
    @Override
    public final void accept(Object props) {
        Fragment fragment = this.fragment;
        Throwable throwable = (Throwable) props;
        AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.something_gone_wrong));
    }

    public ErrorToastConsumer(DiagnosticsFragment fragment) {
        this.fragment = fragment;
    }
}
