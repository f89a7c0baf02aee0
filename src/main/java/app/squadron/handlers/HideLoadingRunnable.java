/*
 * RxJava Action that, when run, hides the progress frame and re-enables swipe refresh on the given
 * CarInfoFragment.
 */
package app.squadron.handlers;

import io.reactivex.rxjava3.functions.Action;

public final class HideLoadingRunnable implements Action {
    public final CarInfoFragment fragment;

    public HideLoadingRunnable(CarInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.setLoadingState(false);
    }
}
