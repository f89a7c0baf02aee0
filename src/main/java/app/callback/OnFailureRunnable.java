/*
 * Holds a call object, a callback and a throwable so that running it reports that failure to the
 * callback.
 */
package app.callback;

import retrofit2.Callback;

public final class OnFailureRunnable implements Runnable {
    public final retrofit2.DefaultCallAdapterFactory$ExecutorCallbackCall$1 outer;
    public final Callback callback;
    public final Throwable throwable;

    @Override
    public final void run() {
        // The call argument is outer's this$0 field, not outer itself.
        this.callback.onFailure(this.outer.this$0, this.throwable);
    }

    public OnFailureRunnable(retrofit2.DefaultCallAdapterFactory$ExecutorCallbackCall$1 outer, Callback callback, Throwable throwable) {
        this.outer = outer;
        this.callback = callback;
        this.throwable = throwable;
    }
}
