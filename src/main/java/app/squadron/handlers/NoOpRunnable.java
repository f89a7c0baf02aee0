/*
 * RxJava action shared through INSTANCE whose run only reads a constant and has no other effect.
 */
package app.squadron.handlers;

import app.squadron.ui.ScreenCarAddingFinal;

import io.reactivex.rxjava3.functions.Action;

public final class NoOpRunnable implements Action {
    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    @Override
    public final void run() {
        int defaultIndex = ScreenCarAddingFinal.DEFAULT_FLAGS;
    }
}
