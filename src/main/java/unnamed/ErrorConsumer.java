/*
 * One Consumer class covers two error paths, selected by kind, and both log the stack trace.
 */
package unnamed;

import android.app.Activity;

import app.squadron.isuzu.R;
import app.squadron.util.AppUtils;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Errors of ProfileMainScreen's loads: kind 0 is the profile (the cached name stays and the user
 * is told the load failed), kind 1 the photo (the placeholder stays). Both are logged.
 */
public final class ErrorConsumer implements Consumer<Throwable> {
    /**
     * Fixed at construction, kind selects the branch taken in accept.
     */
    public final int kind;
    public final Activity screen;

    public ErrorConsumer(int kind, Activity screen) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void accept(Throwable error) {
        error.printStackTrace();
        // Only kind 0 shows the toast; any other kind, 1 included, is logged without telling the
        // user.
        if (kind == 0) {
            AppUtils.showToast(screen, screen.getString(R.string.something_gone_wrong));
        }
    }
}
