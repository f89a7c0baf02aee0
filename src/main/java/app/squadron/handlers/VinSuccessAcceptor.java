/*
 * RxJava consumer for the VIN success screen. Each connection status it receives starts
 * CarAddingWakeUpSuccessScreen and then finishes the VIN screen, so the back button does not
 * return to it.
 */
package app.squadron.handlers;

import android.app.Activity;
import android.content.Intent;

import app.squadron.Network.response.ConnectionStatus;
import app.squadron.ui.CarAddingVinSuccessScreen;
import app.squadron.ui.CarAddingWakeUpSuccessScreen;

import java.util.Objects;

import io.reactivex.rxjava3.functions.Consumer;

public final class VinSuccessAcceptor<T> implements Consumer {
    public final CarAddingVinSuccessScreen screen;

    public VinSuccessAcceptor(CarAddingVinSuccessScreen screen) {
        this.screen = screen;
    }

    @Override
    public void accept(Object value) {
        ConnectionStatus status = (ConnectionStatus)value;
        Activity activity = this.screen;
        int defaultIndex = CarAddingVinSuccessScreen.DEFAULT_INDEX;
        Objects.requireNonNull(activity);
        Intent intent = new Intent(activity, CarAddingWakeUpSuccessScreen.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
