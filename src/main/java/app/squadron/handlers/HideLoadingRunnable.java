package app.squadron.handlers;

import r.a.m.d.a_2;

public final class HideLoadingRunnable implements a_2 {
    public final CarInfoFragment fragment;

    public HideLoadingRunnable(CarInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Completion action that hides the progress overlay and re-enables pull-to-refresh.
        this.fragment.setLoadingState(false);
    }
}
