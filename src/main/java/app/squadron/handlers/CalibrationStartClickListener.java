/*
 * Dialog button handler that opens the calibration screen as a new activity started from the car
 * details fragment. The intent is built with the context passed to the constructor, not with the
 * fragment's own context.
 */
package app.squadron.handlers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.squadron.ui.CalibrationScreen;

import java.util.Objects;

public final class CalibrationStartClickListener implements DialogInterface.OnClickListener {
    public final CarDetailsFragment fragment;
    public final Context context;

    public CalibrationStartClickListener(CarDetailsFragment carDetailsFragment, Context context) {
        this.fragment = carDetailsFragment;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CarDetailsFragment carDetailsFragment = this.fragment;
        Context context = this.context;
        // Throws a NullPointerException here if no fragment was supplied, before any intent is
        // built.
        Objects.requireNonNull(carDetailsFragment);
        carDetailsFragment.startActivity(new Intent(context, CalibrationScreen.class));
    }
}
