/*
 * Starts a remote diagnostics run when the start button is tapped. In demo mode it only shows a
 * toast, and when powerPackOn is false it shows an ignition alert instead. Otherwise it locks the
 * button, replaces any running poll timer with a new CommandPollTask, and sends startDiagnostic
 * for App.vehicleId. The fragment itself receives the Retrofit response.
 */
package app.squadron.handlers;

import app.squadron.api.ApiService;
import app.squadron.api.ApiClient;

import android.view.View;

import app.squadron.App;
import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.squadron.isuzu.R;

import java.util.Timer;

import retrofit2.Call;

public final class DiagnosticsStartClickListener implements View.OnClickListener {
    public final DiagnosticsFragment fragment;

    public DiagnosticsStartClickListener(DiagnosticsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View clickedView) {
        DiagnosticsFragment diagnosticsFragment = fragment;
        if (App.demoMode) {
            AppUtils.showToast(diagnosticsFragment.getContext(), diagnosticsFragment.getString(R.string.demo_func_unavailable));
            return;
        }
        if (!diagnosticsFragment.powerPackOn) {
            AppUtils.showAlert(diagnosticsFragment.getContext(),
                    diagnosticsFragment.getString(R.string.diagnostics_ignition_error_title),
                    diagnosticsFragment.getString(R.string.diagnostics_ignition_error));
        } else if (diagnosticsFragment.getView() != null) {
            // The button is disabled and shows the wait text so repeated taps cannot start
            // overlapping runs.
            diagnosticsFragment.startButton.setEnabled(false);
            diagnosticsFragment.startButton.setText(diagnosticsFragment.getResources().getString(R.string.button_wait));
            diagnosticsFragment.activeCommandState = 0;
            Timer timer = diagnosticsFragment.commandTimer;
            // Cancelling the previous timer and resetting pollCount ensures only one poll task
            // runs, and it counts from zero.
            if (timer != null) {
                timer.cancel();
            }
            diagnosticsFragment.pollCount = 0;
            diagnosticsFragment.commandTimer = new Timer();
            DiagnosticsFragment.CommandPollTask task = diagnosticsFragment.new CommandPollTask();
            // Polling starts immediately and repeats every 1000 ms on the Timer's background
            // thread.
            diagnosticsFragment.commandTimer.schedule(task, 0L, 1000L);
            DebugLog.logDebug("startDiagnostics", diagnosticsFragment.getClass());
            ApiService service = ApiClient.getRetrofit(0).create(ApiService.class);
            Call<String> serverCall = service.startDiagnostic(App.vehicleId);
            serverCall.enqueue(diagnosticsFragment);
            // The call is also kept in the fragment's calls list, next to any earlier calls.
            diagnosticsFragment.calls.add(serverCall);
        }
    }
}
