package app.squadron.handlers;

import app.squadron.ui.CalibrationScreen;

import r.a.m.c.b;
import r.a.m.d.d;

/**
 * Receives the subscription; the disposable is not kept, so it cannot be cancelled from here.
 */
public final class ConfiguringStateConsumer<T> implements d {
    public final CalibrationScreen.CalibrationListener owner;

    /**
     * On subscription switches the screen to the configuring state
     */
    @Override
    public void accept(Object props) {
        b disposable = (b) props;
        this.owner.screen.presenter.setState(CalibrationScreen.CalibrationStep.CONFIGURING);
    }

    public ConfiguringStateConsumer(CalibrationScreen.CalibrationListener owner) {
        this.owner = owner;
    }
}
