/*
 * RxJava consumer for a subscription signal. It receives the Disposable that an onSubscribe hook
 * passes and switches the calibration screen's presenter to the CONFIGURING step through the
 * listener it holds.
 */
package app.squadron.handlers;

import app.squadron.ui.CalibrationScreen;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public final class ConfiguringStateConsumer<T> implements Consumer {
    public final CalibrationScreen.CalibrationListener owner;

    /**
     * On subscription switches the screen to the configuring state
     */
    @Override
    public void accept(Object props) {
        Disposable disposable = (Disposable) props;
        this.owner.screen.presenter.setState(CalibrationScreen.CalibrationStep.CONFIGURING);
    }

    public ConfiguringStateConsumer(CalibrationScreen.CalibrationListener owner) {
        this.owner = owner;
    }
}
