/*
 * Waits for a vehicle-add request started on the VIN screen and polls its task state on each tick.
 * Each poll uses the screen itself as the Retrofit callback. If the countdown runs out, it logs an
 * add-vehicle failure event, shows a timeout toast and re-enables the save button.
 */
package app.squadron.handlers;

import android.os.CountDownTimer;

import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.squadron.analytics.AnalyticsLogger;
import app.squadron.analytics.RemoteCommandStatus;
import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;
import app.squadron.isuzu.R;
import app.squadron.ui.ScreenVIN;

public class VinCountdownTimer extends CountDownTimer {
    public final ScreenVIN screen;

    /**
     * The values are the total duration and the tick interval in milliseconds, as CountDownTimer
     * takes them.
     */
    public VinCountdownTimer(ScreenVIN screenVIN, long j, long j2) {
        super(j, j2);
        this.screen = screenVIN;
    }

    @Override // android.os.CountDownTimer
    public void onFinish() {
        AnalyticsLogger.logEvent(RemoteCommandStatus.AUDIT_ADD_VEHICLE_FAIL);
        ScreenVIN screenVIN = this.screen;
        AppUtils.showToast(screenVIN, screenVIN.getString(R.string.request_timeout));
        this.screen.vinFragment.enableSaveButton();
    }

    @Override // android.os.CountDownTimer
    public void onTick(long j) {
        DebugLog.logDebug("onTick millisUntilFinished  " + j, VinCountdownTimer.class);
        ScreenVIN screenVIN = this.screen;
        DebugLog.logDebug("checkBelvaDorReport " + screenVIN.currentTaskId, screenVIN.getClass());
        // No poll is sent until the screen has a task id. Each tick with an id enqueues one
        // request, so polls can overlap if responses are slower than the interval.
        if (screenVIN.currentTaskId != null) {
            ApiClient.getRetrofit(5).create(ApiService.class).getAuditTaskState(screenVIN.currentTaskId).enqueue(screenVIN);
        }
    }
}
