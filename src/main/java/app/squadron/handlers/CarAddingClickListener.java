/*
 * Click listener that calls advanceStep(true) on its CarAddingScreen, whichever view was clicked.
 */
package app.squadron.handlers;

import android.view.View;

import app.squadron.ui.CarAddingScreen;

public final class CarAddingClickListener implements View.OnClickListener {
    public final CarAddingScreen screen;

    public CarAddingClickListener (CarAddingScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick (View view) {
        screen.advanceStep(true);
    }
}
