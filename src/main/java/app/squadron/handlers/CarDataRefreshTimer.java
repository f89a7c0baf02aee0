/*
 * Demo-mode timer for LocationPresenter. Each tick rereads the bundled demo car data into
 * showCarData, and onFinish starts the fragment's refreshTimer again so the cycle repeats.
 */
package app.squadron.handlers;

import android.os.CountDownTimer;

import app.database.AssetReader;

public class CarDataRefreshTimer extends CountDownTimer {

    public final LocationPresenter fragment;

    @Override
    public void onFinish () {
        fragment.refreshTimer.start();
    }

    @Override
    public void onTick (long millisUntilFinished) {
        fragment.showCarData(AssetReader.readDemoCarData());
    }

    public CarDataRefreshTimer (LocationPresenter fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }
}
