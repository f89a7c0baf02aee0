/*
 * RxJava error consumer for the car-adding final screen that shows one generic failure toast on
 * that screen for any Throwable it receives.
 */
package app.squadron.handlers;

import app.squadron.util.AppUtils;
import app.squadron.isuzu.R;
import app.squadron.ui.CarAddingFinalScreen;

import io.reactivex.rxjava3.functions.Consumer;

public final class CarAddingErrorHandler<T> implements Consumer {

    public final CarAddingFinalScreen screen;

    public CarAddingErrorHandler(CarAddingFinalScreen screen) {
        this.screen = screen;
    }


    @Override
    public void accept(Object obj) {
        Throwable error = (Throwable) obj;
        CarAddingFinalScreen carAddingFinalScreen = this.screen;
        // The error's content is never shown, so every failure looks the same to the user.
        AppUtils.showToast(carAddingFinalScreen, carAddingFinalScreen.getString(R.string.something_gone_wrong));
    }
}
