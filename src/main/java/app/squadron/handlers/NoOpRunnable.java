package app.squadron.handlers;

import app.squadron.ui.ScreenCarAddingFinal;

import r.a.m.d.a_2;

/**
 * Action whose body only reads a static field and has no other effect.
 */
public final class NoOpRunnable implements a_2 {
    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    @Override
    public final void run() {
        int defaultIndex = ScreenCarAddingFinal.DEFAULT_INDEX;
    }
}
