/*
 * Reports a failed request to the user with a toast, then prints the stack trace.
 */
package app.jalviro.callbacks;

import android.app.Activity;

import app.squadron.isuzu.R;
import app.squadron.ui.jalviro.JalviroScreen;
import app.squadron.util.AppUtils;

/**
 * Error consumer that shows the JALVIRO request error toast.
 */
public final class JalviroRequestErrorConsumer<T> implements io.reactivex.rxjava3.functions.Consumer {

    public final JalviroScreen screen;

    public JalviroRequestErrorConsumer(JalviroScreen jalviroScreen) {
        this.screen = jalviroScreen;
    }

    @Override
    public void accept(Object error) {
        Throwable th = (Throwable) error;
        // Casting the screen to Activity for the toast context means every JalviroScreen passed in
        // must be an Activity.
        AppUtils.showToast((Activity) this.screen, this.screen.getString(R.string.jalviro_request_error));
        th.printStackTrace();
    }
}
