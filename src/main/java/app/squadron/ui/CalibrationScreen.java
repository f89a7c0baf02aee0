/*
 * Runs three remote commands for App.vehicleId in turn: authorization, initial config with
 * parameters fetched from the server, then accelerator calibration. Each command id is polled with
 * getCommandState, repeated by a delay function and stopped by a predicate holding a deadline, and
 * CommandResultChecker maps the last state. The chain moves between IO and the main thread so that
 * Presenter can show each step, and CalibrationListener ends in DONE or FAILED. restartCalibration
 * clears the previous run before starting again.
 */
package app.squadron.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.squadron.App;
import app.squadron.analytics.AnalyticsLogger;
import app.squadron.analytics.RemoteCommandStatus;
import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;
import app.squadron.handlers.CalibrationCompletionPredicate;
import app.squadron.handlers.CalibrationFinishAction;
import app.squadron.handlers.CalibrationRestartAction;
import app.squadron.handlers.CommandIdMapper2;
import app.squadron.handlers.CommandResultChecker;
import app.squadron.handlers.ConfiguringStateConsumer;
import app.squadron.handlers.ResultAwaiter;
import app.squadron.handlers.TimeoutCompletionPredicate;
import app.squadron.handlers.RepeatDelayFunction;
import app.squadron.isuzu.R;
import app.squadron.models.CommandResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Calibration of the car's telematics unit, asked for by the car control tab until it has run
 * once: the unit is authorized, configured with the vehicle's initial-config parameters, then
 * its accelerator is calibrated. Each command's state is asked every 5 s until it ends or its
 * deadline passes. Finishing stores CAR_KALIBRATION_STATUS_<userId>; a failure can be retried.
 */
public class CalibrationScreen extends AppCompatActivity {

    /** How long each command may take before the wait gives up. */
    public static final long COMMAND_TIMEOUT = 120000L;

    public enum CalibrationStep {
        AUTHORIZING,
        CONFIGURING,
        CALIBRATING,
        DONE,
        FAILED
    }

    /** A command that ended in any other state than Completed. */
    public static class CalibrationException extends Exception {
        public CalibrationException(String message) {
            super(message);
        }
    }

    /** Deadline of the authorization or accelerator command, counted from when it is sent. */
    public static class CommandPoller {
        /**
         * Fixed when the object is built. restartCalibration builds one inside the flatMap that
         * receives the command id, so the wait ends 120000 ms after the id arrives.
         */
        public final long deadline = System.currentTimeMillis() + COMMAND_TIMEOUT;
    }

    /** Deadline of the initial-config command, counted from when the command is sent. */
    public static class ResultWaiter {
        /**
         * Built the same way inside the config command's flatMap, so its 120 s also start when
         * that id arrives.
         */
        public final long deadline = System.currentTimeMillis() + COMMAND_TIMEOUT;
    }

    /** Owner of the finish action. */
    public static class CalibrationStatusOwner {
        public final CalibrationScreen screen;

        public CalibrationStatusOwner(CalibrationScreen screen) {
            this.screen = screen;
        }
    }

    /** Owner of the retry action. */
    public static class CalibrationRestartOwner {
        public final CalibrationScreen screen;

        public CalibrationRestartOwner(CalibrationScreen screen) {
            this.screen = screen;
        }
    }

    /** Receives the end of the whole calibration. */
    public static class CalibrationListener extends DisposableSingleObserver<Object> {
        public final CalibrationScreen screen;

        public CalibrationListener(CalibrationScreen screen) {
            this.screen = screen;
        }

        @Override
        public void onSuccess(Object result) {
            // Reached only after all three commands passed CommandResultChecker, since each step
            // is flatMapped on the success of the one before.
            AnalyticsLogger.logEvent(RemoteCommandStatus.CALIBRATION_SUCCESS);
            screen.presenter.setState(CalibrationStep.DONE);
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            // A CalibrationException is logged apart from any other error, such as a failed
            // request.
            AnalyticsLogger.logEvent(e instanceof CalibrationException
                    ? RemoteCommandStatus.CALIBRATION_FAILURE : RemoteCommandStatus.CALIBRATION_FAILURE_UNKNOWN_ERROR);
            screen.presenter.setState(CalibrationStep.FAILED);
        }
    }

    /** Shows a step: its text, the progress while a command runs, and the finish or retry button. */
    public class Presenter {
        public CalibrationStep state;

        public void setState(CalibrationStep step) {
            // The state is stored before the views change, so it names the step that is on screen.
            state = step;
            TextView status = findViewById(R.id.calibrationStatus);
            ProgressBar progress = findViewById(R.id.calibrationProgress);
            Button button = findViewById(R.id.calibrationButton);
            // running covers exactly the three command steps; DONE and FAILED are the only states
            // that show the button.
            boolean running = step == CalibrationStep.AUTHORIZING || step == CalibrationStep.CONFIGURING
                    || step == CalibrationStep.CALIBRATING;
            progress.setVisibility(running ? View.VISIBLE : View.GONE);
            button.setVisibility(running ? View.GONE : View.VISIBLE);
            switch (step) {
                case AUTHORIZING:
                    status.setText(R.string.calibration_authorizing);
                    break;
                case CONFIGURING:
                    status.setText(R.string.calibration_configuring);
                    break;
                case CALIBRATING:
                    status.setText(R.string.calibration_calibrating);
                    break;
                case DONE:
                    status.setText(R.string.calibration_done);
                    button.setText(R.string.button_continue);
                    // setOnClickListener replaces the previous listener, so a retry that ends in
                    // DONE swaps the retry action for the finish action instead of adding to it.
                    button.setOnClickListener(v -> new CalibrationFinishAction(new CalibrationStatusOwner(CalibrationScreen.this)).invoke());
                    break;
                case FAILED:
                    status.setText(R.string.calibration_failed);
                    button.setText(R.string.button_retry);
                    button.setOnClickListener(v -> new CalibrationRestartAction(new CalibrationRestartOwner(CalibrationScreen.this)).invoke());
                    break;
            }
        }
    }

    public final Presenter presenter = new Presenter();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public ApiService api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);
        // The header is added at index 0 of parentLayout, above the layout's existing children.
        BlockHeader header = new BlockHeader(this);
        ((LinearLayout) findViewById(R.id.parentLayout)).addView(header, 0);
        header.setHeaderText(getString(R.string.calibration_dialog_title));
        api = ApiClient.getRetrofit(0, true, true).create(ApiService.class);
        // Calibration starts as soon as the activity is created, and a recreated activity starts
        // it again from authorization.
        restartCalibration();
    }

    /** Runs the calibration from its first command. */
    @SuppressWarnings("unchecked")
    public void restartCalibration() {
        // Disposes the previous run's chain first, so a retry does not leave two chains updating
        // the presenter.
        disposables.clear();
        // AUTHORIZING is shown before any request, so the retry button disappears at once.
        presenter.setState(CalibrationStep.AUTHORIZING);
        String vehicleId = App.vehicleId;
        // The three Singles below are only built here; each request is sent when the chain further
        // down subscribes to it.
        Single<Object> authorization = api.authorizeCommand(vehicleId)
                .map(CommandIdMapper2.INSTANCE)
                .flatMap(id -> api.getCommandState((String) id)
                        .repeatWhen(RepeatDelayFunction.INSTANCE)
                        .takeUntil(new TimeoutCompletionPredicate<>(new CommandPoller()))
                        .lastOrError())
                .map(CommandResultChecker.INSTANCE);
        // The fetched parameters are wrapped as an application/json body for startInitialConfig.
        Single<Object> configuration = api.getInitialConfigParameters(vehicleId)
                .flatMap(parameters -> api.startInitialConfig(vehicleId,
                        RequestBody.create(MediaType.get("application/json"), parameters)))
                .map(CommandIdMapper2.INSTANCE)
                .flatMap(id -> api.getCommandState((String) id)
                        .repeatWhen(ResultAwaiter.INSTANCE)
                        .takeUntil(new CalibrationCompletionPredicate<>(new ResultWaiter()))
                        .lastOrError())
                .map(CommandResultChecker.INSTANCE);
        // without an angle the unit measures its own
        Single<Object> accelerator = api.calibrateAccelerator(vehicleId, null)
                .map(CommandIdMapper2.INSTANCE)
                .flatMap(id -> api.getCommandState((String) id)
                        .repeatWhen(RepeatDelayFunction.INSTANCE)
                        .takeUntil(new TimeoutCompletionPredicate<>(new CommandPoller()))
                        .lastOrError())
                .map(CommandResultChecker.INSTANCE);
        CalibrationListener listener = new CalibrationListener(this);
        // Configuration is subscribed only after authorization succeeds, and the accelerator only
        // after configuration succeeds. Any error skips the remaining steps and goes to the
        // listener's onError.
        Single<Object> calibration = authorization
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // subscribed on the main thread, so the configuring state is shown there
                .flatMap(authorized -> configuration
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(new ConfiguringStateConsumer<>(listener)))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(configured -> accelerator
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(d -> presenter.setState(CalibrationStep.CALIBRATING)))
                .observeOn(AndroidSchedulers.mainThread());
        // subscribeWith returns the listener, which is itself a Disposable, so clearing
        // disposables stops the whole chain.
        disposables.add(calibration.subscribeWith(listener));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dispose rather than clear, since the activity is going away; anything added later would
        // be disposed at once.
        disposables.dispose();
    }
}
