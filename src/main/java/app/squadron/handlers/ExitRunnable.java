/*
 * Completion action for the final car-adding screen. If App.carVin holds text, it copies that text
 * into App.note and stamps App.startTime with the current epoch milliseconds; it then finishes the
 * screen in every case.
 */
package app.squadron.handlers;

import app.crypto.StringUtils;

import app.squadron.App;
import app.squadron.ui.ScreenCarAddingFinal;

import java.util.Objects;

import io.reactivex.rxjava3.functions.Action;

public final class ExitRunnable implements Action {
    public final ScreenCarAddingFinal screen;

    /**
     * Remembers the last name and the time it was stored, then closes the screen
     */
    @Override
    public final void run() {
        ScreenCarAddingFinal screen = this.screen;
        Objects.requireNonNull(screen);
        // A null or empty carVin leaves the earlier note and start time as they were.
        if (!StringUtils.isNullOrEmpty(App.carVin)) {
            App.note = App.carVin;
            App.startTime = System.currentTimeMillis();
        }
        screen.finish();
    }

    public ExitRunnable(ScreenCarAddingFinal screen) {
        this.screen = screen;
    }
}
