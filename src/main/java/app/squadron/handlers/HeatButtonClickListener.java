/*
 * Tap handler for HeatButtonTop that turns a click into a heater command through the
 * CarDetailsFragment behind the callbacks. It checks its conditions in order, marks the tile as
 * busy, records which state was asked for, and only then sends the request.
 */
package app.squadron.handlers;

import android.view.View;

import app.squadron.App;
import app.squadron.isuzu.R;
import app.squadron.ui.HeatButtonTop;
import app.squadron.util.AppUtils;

/**
 * A tap on the heater tile asks for the opposite heater state, under the same conditions as the
 * tile's press and hold: the tile must be active, not in demo mode, and the engine must be off.
 */
public final class HeatButtonClickListener implements View.OnClickListener {
    public final HeatButtonTop button;
    public final HeatButtonTop.HeaterCallbacks controller;

    public HeatButtonClickListener(HeatButtonTop button, HeatButtonTop.HeaterCallbacks controller) {
        this.button = button;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        if (!button.active) return;
        if (App.demoMode) {
            AppUtils.showToast(view.getContext(), view.getContext().getString(R.string.demo_func_unavailable));
            return;
        }
        // Only a CarDetailsFragment can act as controller here; any other HeaterCallbacks type
        // would throw ClassCastException.
        CarDetailsFragment fragment = (CarDetailsFragment) controller;
        if (fragment.isEngineOn()) {
            fragment.showEngineOnError();
            return;
        }
        // Disabled until a final result calls setHeaterEnabled(), as after a hold.
        view.setEnabled(false);
        // commandState stores the requested state: 1 when the heater is off and is being turned
        // on, 0 when it is on and being turned off.
        button.commandState = !button.heaterEnabled ? 1 : 0;
        button.setProgress(true);
        // heaterEnabled is not changed here, so this request asks for the same state that
        // commandState just recorded.
        fragment.switchHeaterState(!button.heaterEnabled);
    }
}
