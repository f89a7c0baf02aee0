/*
 * Timeout handling for a diagnostics run. It restores the owning fragment's start button, shows
 * the timeout toast, logs DIAGNOSTICS_ERROR, reloads the reports and hides the command state.
 * Because it updates views, it has to run on the main thread.
 */
package app.squadron.handlers;

import app.squadron.util.AppUtils;
import app.squadron.analytics.AnalyticsLogger;
import app.squadron.analytics.RemoteCommandStatus;

import android.app.Activity;

import app.squadron.isuzu.R;

// Runs when the diagnostics command has timed out
public final class DiagnosticsTimeoutTask implements Runnable {
    public final DiagnosticsFragment.CommandPollTask diagnosticsTask;
    public final Activity activity;

    public DiagnosticsTimeoutTask(DiagnosticsFragment.CommandPollTask task, Activity activity) {
        diagnosticsTask = task;
        this.activity = activity;
    }

    @Override
    public final void run() {
        diagnosticsTask.owner.resetStartButton();
        AppUtils.showToast(activity, activity.getResources().getString(R.string.car_main_timeout));
        AnalyticsLogger.logEvent(RemoteCommandStatus.DIAGNOSTICS_ERROR);
        diagnosticsTask.owner.loadReports(0, false);
        diagnosticsTask.owner.hideCommandState();
    }
}
