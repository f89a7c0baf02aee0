/*
 * Draws a press-and-hold engine start/stop button and follows the remote command it triggers until
 * that command ends. Holding the button for two seconds fills a ring view
 * (CircleProgressBarPartRed) over the wrapper and then posts a request on the event bus.
 * startProgress then spins the ring without end. onEvent receives CommandEvents only while the
 * view is attached, since registration happens in onViewAttachedToWindow and
 * onViewDetachedFromWindow. It ties incoming events to one command id, forwards progress codes,
 * logs analytics, shows failure dialogs through host, and calls setMode to return to idle.
 * pendingAction, currentCommandId and engineMode are the shared state every path reads and writes.
 */
package app.squadron.ui;

import app.squadron.handlers.CircleAnimationUpdater;
import app.squadron.handlers.CarDetailsFragment;
import app.squadron.api.CommandEvent;
import app.squadron.api.BusEvent;
import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.squadron.analytics.AnalyticsLogger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.squadron.App;
import app.squadron.isuzu.R;

import app.squadron.analytics.RemoteCommandStatus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

public class StartButton extends FrameLayout implements View.OnTouchListener, View.OnAttachStateChangeListener {
    public final Context context;
    public final DialogHost host;
    public boolean engineMode = false; // false - stopped, true - running
    /**
     * Gates onTouch; it is written by setButtonEnabled, which also picks the background from it
     * and engineMode.
     */
    public boolean buttonEnabled = false;
    /**
     * True from ACTION_DOWN until the press timer finishes, the finger lifts, or setMode runs;
     * onFinish posts the request only while it is still true.
     */
    public boolean pressed = false;
    /**
     * Indexed by updateButtonText: 0 idle and stopped, 1 idle and running, 2 start pending, 3 stop
     * pending. The chosen entry must be non-null when updateButtonText runs, because it calls
     * contains on it.
     */
    public String[] labels = new String[4];
    public FrameLayout wrapper;
    public FrameLayout buttonLayout;
    public CircleProgressBarPartRed progressBar;
    public ValueAnimator rotationAnimator = null;
    /**
     * Ties incoming CommandEvents to this button's command; null means no id has been adopted yet,
     * and setMode puts it back to null.
     */
    public String currentCommandId = null;
    public int currentCommandNumber = -1;
    /**
     * Counts animator repeats for the periodic bus post; startProgress and setMode reset it to 0.
     */
    public int tickCount = 0;
    /**
     * Any value other than -1 blocks new presses in onTouch and sends CommandEvents down the
     * tracking branch of onEvent.
     */
    public int pendingAction = -1; // -1 - nothing, 0 - stop, 1 - run
    public CountDownTimer pressTimer;

    /**
     * Takes one of two routes. With an action pending, it adopts and tracks a command id. With
     * none pending, a valid start or stop event raised elsewhere is adopted and the spinner
     * starts.
     */
    @Subscribe
    public void onEvent(CommandEvent event) {
        CommandEvent.CommandState commandStopState = CommandEvent.CommandState.ENGINE_STOP;
        CommandEvent.CommandState commandStartState = CommandEvent.CommandState.ENGINE_START;

        String commandId = event.commandId;
        int commandNumber = event.tcuCommandId;

        if (pendingAction != -1) {
            CommandEvent.CommandState state = event.state;

            Log.i("TEST", "currentCommandID: " + currentCommandId);
            Log.i("TEST", "CommandEvent: " + commandId + " " + commandNumber + " " + "currentCommandID: " + currentCommandId + " " + event.resultCode);

            // After a press, currentCommandId is still null, so the first start or stop event that
            // has an id and resultCode -1 is adopted. Other events that arrive before an id is
            // adopted are dropped.
            if (commandId != null && currentCommandId == null && event.resultCode == -1) {
                if (state == commandStartState || state == commandStopState) {
                    Log.i("TEST", "INIT COMMANDID: " + commandId);

                    currentCommandId = commandId;
                    currentCommandNumber = commandNumber;
                } else {
                    return;
                }
            } else if (currentCommandId != null) {
                Log.i("TEST", "ELSE: " + currentCommandId.equals(commandId) + " " + event.resultCode);

                // Events for any other command id are ignored without effect.
                if (currentCommandId.equals(commandId)) {
                    BusEvent busEvent;

                    // type 1 - error, type 2 - finished
                    if (event.resultCode == 1) {
                        // Lowercasing makes every substring match below case-insensitive.
                        String errorMessage = event.failReason.toLowerCase();

                        // Logs a generic outcome first: "timeout" anywhere in the reason picks the
                        // _ERROR status, otherwise _FAILURE. The chain below then logs a second,
                        // more specific status, so each failure produces two analytics events.
                        AnalyticsLogger.logEvent(
                                (pendingAction == 1)
                                        ? (errorMessage.contains("timeout")
                                        ? RemoteCommandStatus.ENGINE_START_ERROR : RemoteCommandStatus.ENGINE_START_FAILURE)
                                        : (errorMessage.contains("timeout")
                                        ? RemoteCommandStatus.ENGINE_STOP_ERROR : RemoteCommandStatus.ENGINE_STOP_FAILURE));

                        Log.i("TEST", "unsetMode");

                        // The first matching substring wins, so order matters. For example, a
                        // reason holding both "notinpark" and "timeout" shows the not-in-park
                        // dialog, not the timeout one.
                        if (errorMessage.contains("ignitionison")) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.ENGINE_START_FAILURE_IGNITION_IS_ON);
                            ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.car_engine_run_error),
                                    getContext().getString(R.string.car_engine_error_ignition_is_on));
                        } else if (errorMessage.contains("ignitiononerror")) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.ENGINE_START_FAILURE_IGNITION_ON_ERROR);
                            ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.car_engine_run_error),
                                    getContext().getString(R.string.car_engine_error_ignition_on_error));
                        } else if (errorMessage.contains("ignitionofferror")) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.ENGINE_STOP_FAILURE_IGNITION_OFF);
                            ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.car_engine_stop_error),
                                    getContext().getString(R.string.car_engine_error_ignition_off_error));
                        } else if (errorMessage.contains("notinpark")) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.ENGINE_START_FAILURE_NOT_IN_PARK);
                            ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.car_engine_run_error),
                                    getContext().getString(R.string.car_engine_error_not_in_park));
                        } else if (errorMessage.contains("enginenotstarted")) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.ENGINE_START_FAILURE_ENGINE_NOT_STARTED);
                            ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.car_engine_run_error),
                                    getContext().getString(R.string.commands_try_later_error));
                        } else if (errorMessage.contains("enginenotstopped")) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.ENGINE_STOP_FAILURE_ENGINE_NOT_STOPPED);
                            ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.car_engine_stop_error),
                                    getContext().getString(R.string.car_engine_error_engine_not_stopped));
                        } else if (errorMessage.contains("starterengageerror")) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.ENGINE_START_FAILURE_STARTER_ENGAGE_ERROR);
                            ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.car_engine_run_error),
                                    getContext().getString(R.string.car_engine_error_starter));
                        } else if (errorMessage.contains("esmcommerror")) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.ENGINE_START_FAILURE_ESM_COMM);
                            ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.car_engine_run_error),
                                    getContext().getString(R.string.car_engine_error_esm_com_error));
                        } else if (errorMessage.contains("notconfigured")) {
                            // The not-configured and not-authorized branches show the same dialog
                            // text but log different statuses.
                            AnalyticsLogger.logEvent((pendingAction == 1)
                                    ? RemoteCommandStatus.ENGINE_START_FAILURE_NOT_CONFIGURED
                                    : RemoteCommandStatus.ENGINE_STOP_FAILURE_NOT_CONFIGURED
                            );
                            ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.attention),
                                    getContext().getString(R.string.commands_not_configured_error));
                        } else if (errorMessage.contains("notauthorized")) {
                            AnalyticsLogger.logEvent((pendingAction == 1)
                                    ? RemoteCommandStatus.ENGINE_START_FAILURE_NOT_AUTHORIZED
                                    : RemoteCommandStatus.ENGINE_STOP_FAILURE_NOT_AUTHORIZED
                            );
                            ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.attention),
                                    getContext().getString(R.string.commands_not_configured_error));
                        } else if (errorMessage.contains("blockable command")) {
                            AnalyticsLogger.logEvent((pendingAction == 1)
                                    ? RemoteCommandStatus.ENGINE_START_FAILURE_BLOCKABLE_COMMAND
                                    : RemoteCommandStatus.ENGINE_STOP_FAILURE_BLOCKABLE_COMMAND
                            );
                            ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.attention),
                                    (pendingAction == 1) ? getContext().getString(R.string.car_engine_error_blockable_run)
                                            : getContext().getString(R.string.car_engine_error_blockable_stop)
                            );
                        } else if (errorMessage.contains("timeout")) {
                            // Splits timeouts in two. For example, "Timeout: 60 seconds have
                            // passed" while starting logs ENGINE_START_FAILURE_TIMEOUT1; a timeout
                            // reason without "have passed" logs TIMEOUT2.
                            boolean containsHavePassed = errorMessage.contains("have passed");
                            AnalyticsLogger.logEvent((pendingAction == 1)
                                    ? (containsHavePassed ? RemoteCommandStatus.ENGINE_START_FAILURE_TIMEOUT1 : RemoteCommandStatus.ENGINE_START_FAILURE_TIMEOUT2)
                                    : (containsHavePassed ? RemoteCommandStatus.ENGINE_STOP_FAILURE_TIMEOUT1 : RemoteCommandStatus.ENGINE_STOP_FAILURE_TIMEOUT2)
                            );
                            ((CarDetailsFragment) host).showAlertDialog(getContext().getString((pendingAction == 1) ? R.string.car_engine_run_error : R.string.car_engine_stop_error),
                                    getContext().getString(R.string.commands_timeout_error));
                        } else if (errorMessage.contains("not supported")) {
                            AnalyticsLogger.logEvent((pendingAction == 1)
                                    ? RemoteCommandStatus.ENGINE_START_FAILURE_NOT_SUPPORTED
                                    : RemoteCommandStatus.ENGINE_STOP_FAILURE_NOT_SUPPORTED
                            );
                            ((CarDetailsFragment) host).showAlertDialog(getContext().getString((pendingAction == 1) ? R.string.car_engine_run_error : R.string.car_engine_stop_error),
                                    getContext().getString(R.string.commands_not_supported_error));
                        } else if (errorMessage.contains("vehicle not found")) {
                            AnalyticsLogger.logEvent((pendingAction == 1)
                                    ? RemoteCommandStatus.ENGINE_START_FAILURE_VEHICLE_NOT_FOUND
                                    : RemoteCommandStatus.ENGINE_STOP_FAILURE_VEHICLE_NOT_FOUND
                            );
                            ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.attention),
                                    getContext().getString(R.string.commands_vehicle_not_found_error));
                        } else {
                            // No known substring matched, so only the action decides the title and
                            // status.
                            AnalyticsLogger.logEvent((pendingAction == 1)
                                    ? RemoteCommandStatus.ENGINE_START_FAILURE_UNKNOWN
                                    : RemoteCommandStatus.ENGINE_STOP_FAILURE_UNKNOWN
                            );
                            ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.attention),
                                    getContext().getString(pendingAction == 1 ? R.string.car_engine_run_error : R.string.car_engine_stop_error));
                        }

                        // Keeps the current engineMode but clears the command, timer, animator and
                        // ring; code 670 is then posted at the end of the method.
                        setMode(engineMode);
                        busEvent = new BusEvent(670);
                    } else if (event.resultCode == 2) {
                        Log.i("TEST", "setMode");

                        // pendingAction must be read before setMode below, which resets it to -1.
                        AnalyticsLogger.logEvent((pendingAction == 1)
                                ? RemoteCommandStatus.ENGINE_START_SUCCESS
                                : RemoteCommandStatus.ENGINE_STOP_SUCCESS
                        );

                        // The action-specific code (720 for start, 721 for stop) is posted right
                        // away; 705 follows after the mode flips.
                        busEvent = new BusEvent((pendingAction == 1) ? 720 : 721);
                        EventBus.getDefault().post(busEvent);

                        // A finished command flips the engine state, which also refreshes the
                        // label and background.
                        setMode(!engineMode);

                        busEvent = new BusEvent(705);
                    } else {
                        busEvent = null;

                        // Any other status leaves busEvent null, so nothing is posted.
                        switch (event.status) {
                            case "WakeUpTcu":
                                busEvent = new BusEvent(702);
                                break;
                            case "Processing":
                                busEvent = new BusEvent(704);
                                break;
                            case "CommandSentWuSms":
                                busEvent = new BusEvent(701);
                                break;
                            case "Received":
                                busEvent = new BusEvent(700);
                                break;
                            case "CommandSent":
                                busEvent = new BusEvent(703);
                                break;
                        }
                    }

                    if (busEvent == null) {
                        return;
                    }

                    EventBus.getDefault().post(busEvent);
                }
            }
        } else if (event.state == commandStartState || event.state == commandStopState) {
            if (!event.isValid()) {
                return;
            }
            // The state picks the direction, so updateButtonText shows label 2 or 3.
            pendingAction = (event.state == commandStartState) ? 1 : 0;
            currentCommandId = commandId;
            currentCommandNumber = commandNumber;
            // progressBar is null on this path unless a ring was left over, so startProgress
            // usually builds a new one.
            startProgress();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        Log.i("TEST", "onViewDetachedFromWindow");
        // Resets to the current mode so no timer or animator keeps running. Unregistering stops
        // events until the next attach registers again.
        setMode(engineMode);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Has no methods. onEvent casts host to CarDetailsFragment to show dialogs, so the host given
     * to the constructor must be one, or the cast throws ClassCastException.
     */
    public interface DialogHost {
    }

    public class CircleProgressBarPartRed extends View {
        /**
         * The arc covers currentValue / maxValue of a full circle.
         */
        public double currentValue, maxValue;
        public Path path;
        public Paint paint;
        public View anchor;
        /**
         * Start angle in degrees. On Android's arc coordinates 0 points right and sweeps go
         * clockwise, so -90 starts at the top.
         */
        public int inset, angle = -90;
        /**
         * path keeps every arc added to it. When this flag is set, the next onDraw clears the path
         * before adding the new arc; the press timer sets it on every tick.
         */
        public boolean needsReset = false;

        public CircleProgressBarPartRed(View anchorView, int sizeInset) {
            super(anchorView.getContext());
            anchor = anchorView;
            inset = sizeInset;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(AppUtils.getThemeValue(anchor.getContext(), androidx.biometric.R.attr.colorAccent));
            paint.setStrokeWidth(8);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            path = new Path();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (needsReset) {
                path.reset();
                needsReset = false;
            }

            // Insets the arc square by a quarter of (anchor height minus inset). For example,
            // height 200 and inset 120 give s = 20, so the oval spans 20..180.
            int s = (anchor.getHeight() - inset) / 4;
            // Sweep is 360 / (max / current), cut to int. For example, 1500 of 1900 gives 360 /
            // 1.263 = 284.2, so 284 degrees. Without a reset, the arc is added to the arcs already
            // in path.
            path.addArc(s, s, anchor.getHeight() - s, anchor.getHeight() - s, angle, (int) (360 / (maxValue / currentValue)));
            canvas.drawPath(path, paint);
        }

        public void setAngle(int status) {
            angle = status;
            invalidate();
        }

        public void setColor(int newColor) {
            paint.setColor(newColor);
        }

        public void setCurrentValue(double value) {
            currentValue = value;
            invalidate();
        }

        /**
         * Unlike the other setters it does not redraw, so it must be set before the current value
         * for the next draw to use it.
         */
        public void setMaxValue(double value) {
            maxValue = value;
        }
    }

    /**
     * smallButton picks the compact layout; it is unboxed here, so it must not be null.
     */
    public StartButton(Context context, DialogHost dialogHost, Boolean smallButton) {
        super(context);

        this.context = context;
        host = dialogHost;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(smallButton ? R.layout.start_button_small : R.layout.start_button, this);

        TextView tvBtn = findViewById(R.id.buttonText);
        tvBtn.setText(R.string.car_main_button_start);
        wrapper = findViewById(R.id.startButtonWrapper);
        buttonLayout = findViewById(R.id.startButtonLayout);
        // Touches are taken on the inner layout, not on this view.
        buttonLayout.setOnTouchListener(this);
        // EventBus registration waits for attach, so events cannot arrive before the view is in a
        // window.
        addOnAttachStateChangeListener(this);
    }

    /**
     * Reuses the ring left by a press. Otherwise it builds one sized from buttonLayout's height.
     * It fixes the arc at 1500 of 1900 (284 degrees) and starts an endless one-second animator,
     * which setMode cancels.
     */
    public final void startProgress() {
        if (progressBar == null) {
            progressBar = new CircleProgressBarPartRed(wrapper, buttonLayout.getHeight());
            progressBar.setMaxValue(1900d);
            progressBar.setAngle(-90);
            progressBar.setColor(AppUtils.getThemeValue(context, engineMode ? R.attr.start_active_button : R.attr.start_passive_button));
            wrapper.addView(progressBar);
        }

        progressBar.setCurrentValue(1500);
        updateButtonText();

        rotationAnimator = ValueAnimator.ofInt(0, 360);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setDuration(1000);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.addUpdateListener(new CircleAnimationUpdater(this));
        // Reset before the listener is added, so counting starts from the first repeat of this
        // animator.
        tickCount = 0;
        rotationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // every fifth turn of the animation
                if (++tickCount % 5 == 0)
                    EventBus.getDefault().post(new BusEvent(669));

            }
        });

        rotationAnimator.start();
    }

    public final void updateButtonText() {
        TextView tvBtn = findViewById(R.id.buttonText);
        // Idle picks by engine state; a pending start picks 2 and a pending stop picks 3. For
        // example, a held press while running sets pendingAction 0, so labels[3] is shown.
        String s = labels[(pendingAction == -1) ? (engineMode ? 1 : 0) : ((pendingAction == 1) ? 2 : 3)];
        tvBtn.setText(s);
        // A label with a newline gets two lines; otherwise one.
        tvBtn.setLines(s.contains("\n") ? 2 : 1);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (App.demoMode) {
            AppUtils.showToast(context, context.getString(R.string.demo_func_unavailable));
            // Returning false leaves the gesture unconsumed, so no ACTION_UP follows for it.
            return false;
        }
        if (!buttonEnabled)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Presses are ignored while a command is pending. Returning false drops the rest
                // of the gesture, so the ACTION_UP branch does not run.
                if (pendingAction != -1) {
                    return false;
                }
                view.setPressed(true);
                pressed = true;
                // The action is fixed at touch-down as the opposite of the current engine state.
                pendingAction = engineMode ? 0 : 1;
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(100);
                }
                progressBar = new CircleProgressBarPartRed(wrapper, buttonLayout.getHeight());
                progressBar.setMaxValue(1900d);
                progressBar.setAngle(-90);
                progressBar.setColor(AppUtils.getThemeValue(context, engineMode ? R.attr.start_active_button : R.attr.start_passive_button));
                wrapper.addView(progressBar);
                // Runs for 2000 ms with a 50 ms tick, redrawing the arc from scratch with the
                // elapsed time. For example, 1000 ms remaining gives 1000 of 1900, so 189 degrees.
                // Past 1900 ms elapsed the sweep exceeds a full circle.
                pressTimer = new CountDownTimer(2000, 50) {
                    public void onTick(long millisUntilFinished) {
                        progressBar.needsReset = true;
                        progressBar.setCurrentValue(2000 - millisUntilFinished);
                    }

                    // startProgress turns the filled ring into the spinner. The request (668 when
                    // running, 667 when stopped) is posted only if the finger is still down.
                    // pressed is then cleared, so a later release keeps pendingAction set.
                    public void onFinish() {
                        startProgress();

                        if (pressed) {
                            pressed = false;
                            view.setPressed(false);
                            // Disables the layout while the command runs; setMode enables it
                            // again.
                            view.setEnabled(false);
                            EventBus.getDefault().post(engineMode ? new BusEvent(668) : new BusEvent(667));
                        }

                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(500);
                        }
                    }
                }.start();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                // A release before two seconds cancels the timer, removes the ring, and clears
                // pendingAction, because pressed is still true. A release after the timer fired
                // also removes the ring, but pendingAction stays set.
                view.setPressed(false);
                DebugLog.logDebug("RED UP", getClass());
                pressTimer.cancel();

                wrapper.removeView(progressBar);
                progressBar = null;

                if (pressed) {
                    pendingAction = -1;
                    pressed = false;
                }
                break;
        }
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        Log.i("TEST", "onViewAttachedToWindow");
        // Attach can happen more than once, and the check keeps this from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setButtonEnabled(boolean isEnabled) {
        DebugLog.logDebug("setButtonEnabled " + isEnabled, getClass());
        buttonEnabled = isEnabled;
        if (!isEnabled) {
            // Disabled wins over engine state; otherwise the active or passive background follows
            // engineMode.
            buttonLayout.setBackground(getResources().getDrawable(R.drawable.car_start_button_background_disabled, context.getTheme()));
        } else {
            if (engineMode) {
                buttonLayout.setBackground(getResources().getDrawable(R.drawable.car_start_button_backround_active, context.getTheme()));
            } else {
                buttonLayout.setBackground(getResources().getDrawable(R.drawable.car_start_button_background_passive, context.getTheme()));
            }
        }
    }

    /**
     * Returns the button to idle. The command id, counters, pendingAction, press flag, timer,
     * animator and ring are all cleared, and only engineMode may change.
     */
    public void setMode(boolean newState) {
        DebugLog.logDebug(newState + " " + engineMode, getClass());
        pressed = false;

        currentCommandId = null;
        currentCommandNumber = -1;

        tickCount = 0;
        pendingAction = -1;
        // Cancelled before progressBar is set to null, since the timer's onTick reads progressBar.
        if (pressTimer != null) {
            pressTimer.cancel();
        }

        if (rotationAnimator != null) {
            DebugLog.logDebug("STOP valueAnimator", getClass());
            rotationAnimator.cancel();
        }

        buttonLayout.setPressed(false);
        // Re-enables the layout that onFinish disabled when it posted the request.
        buttonLayout.setEnabled(true);

        wrapper.removeView(progressBar);
        progressBar = null;

        // An unchanged mode only needs the label refreshed. A change also redraws the background
        // through setButtonEnabled, keeping the current enabled flag.
        if (engineMode == newState) {
            updateButtonText();
        } else {
            engineMode = newState;
            updateButtonText();
            if (engineMode && progressBar != null) {
                progressBar.setColor(AppUtils.getThemeValue(context, androidx.biometric.R.attr.colorAccent));
            } else if (progressBar != null) {
                progressBar.setColor(ContextCompat.getColor(context, R.color.SOLLERS_red));
            }
            setButtonEnabled(buttonEnabled);
        }
    }
}
