/*
 * Runnable that only calls postRefreshOnUiThread on the CarDetailsFragment it was built with.
 */
package app.squadron.handlers;

public final class ReloadRunnable implements Runnable {
    public final CarDetailsFragment owner;

    public ReloadRunnable(final CarDetailsFragment carDetailsFragment) {
        owner = carDetailsFragment;
    }

    @Override
    public final void run() {
        owner.postRefreshOnUiThread();
    }
}
