/*
 * One Action class serves two points of the save chain, chosen by kind: hiding the progress bar,
 * or recording the car and closing the screen.
 */
package unnamed;

import android.view.View;

import app.crypto.StringUtils;
import app.squadron.App;
import app.squadron.isuzu.R;
import app.squadron.ui.CarAddingFinalScreen;

import io.reactivex.rxjava3.functions.Action;

/**
 * Actions of CarAddingFinalScreen's save chain: kind 0 runs when the chain ends and hides the
 * progress bar; kind 1 runs on completion, remembers the added car's VIN and the time, and closes
 * the screen.
 */
public final class ResultHandler implements Action {
    public final int kind;
    public final CarAddingFinalScreen screen;

    public ResultHandler(int kind, CarAddingFinalScreen screen) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            screen.findCachedViewById(R.id.progress_bar).setVisibility(View.GONE);
            // The early return keeps kind 0 from touching App or finishing the screen.
            return;
        }
        // With no VIN the note and start time stay as they were, but the screen still closes.
        if (!StringUtils.isNullOrEmpty(App.carVin)) {
            App.note = App.carVin;
            App.startTime = System.currentTimeMillis();
        }
        screen.finish();
    }
}
