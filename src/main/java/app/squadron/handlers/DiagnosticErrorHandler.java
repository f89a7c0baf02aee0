/*
 * RxJava error consumer for the diagnostic screen that shows a single generic failure toast,
 * whatever Throwable arrives.
 */
package app.squadron.handlers;

import app.squadron.util.AppUtils;
import app.squadron.isuzu.R;
import app.squadron.ui.DiagnosticScreen;

import io.reactivex.rxjava3.functions.Consumer;

public final class DiagnosticErrorHandler implements Consumer {

    public final DiagnosticScreen screen;

    public DiagnosticErrorHandler(DiagnosticScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void accept(Object obj) {
        DiagnosticScreen diagnosticScreen = this.screen;
        Throwable error = (Throwable) obj;
        // The message comes from the screen's own string resources, so the toast follows the
        // screen's locale.
        AppUtils.showToast(diagnosticScreen, diagnosticScreen.getString(R.string.something_gone_wrong));
    }
}
