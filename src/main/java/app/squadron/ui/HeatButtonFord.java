/*
 * Runs a hold-to-confirm button that starts or stops a heater and then tracks the remote command
 * until it succeeds or fails. A touch-down starts a two-second countdown that fills a circular arc
 * drawn by the nested progress view. If the finger is still down when the countdown ends, the
 * hosting fragment is asked to switch the heater, and the arc becomes an endless spinner. Progress
 * then arrives as EventBus CommandEvents, which are matched to the pending command id and
 * re-posted as numeric BusEvents. The command ends in setMode, which clears the pending state. The
 * fields active, pendingAction, pendingId and touchPressed are shared by the touch handler, the
 * timer callbacks and the event handler.
 */
package app.squadron.ui;

import app.squadron.analytics.AnalyticsLogger;
import app.squadron.analytics.RemoteCommandStatus;
import app.squadron.api.BusEvent;
import app.squadron.api.CommandEvent;
import app.squadron.handlers.CarDetailsFragment;
import app.squadron.handlers.ProgressAnimationListener;
import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.squadron.App;
import app.squadron.isuzu.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers itself as its own attach-state listener, so EventBus registration follows window
 * attachment. While active is true, a completed hold sends a stop instead of a start.
 */
public class HeatButtonFord extends FrameLayout
        implements View.OnTouchListener, View.OnAttachStateChangeListener {

    /**
     * buttonWrapper hosts the progress arc views as extra children, while buttonLayout receives
     * the touches and carries the background drawable.
     */
    public final FrameLayout buttonWrapper, buttonLayout;
    public final Context context;
    /**
     * Every use casts this object to CarDetailsFragment, so the callbacks passed to the
     * constructor must be that fragment.
     */
    public final HeatButtonTop.HeaterCallbacks listener;

    public CircleProgressBarPartRed progressBar;
    public CountDownTimer countDownTimer;
    public ValueAnimator valueAnimator;

    /**
     * True when the heater is considered running; only setMode changes it, and a success event
     * makes it flip.
     */
    public boolean active = false;
    public boolean buttonEnabled = false;
    /**
     * Set on touch-down and cleared by the timer's onFinish or by release; it tells the release
     * handler whether the hold was abandoned before the command went out.
     */
    public boolean touchPressed = false;
    /**
     * Id of the command being tracked; it stays null until an event supplies it, and after that
     * only events carrying this id advance or end the command.
     */
    public String pendingId = null;
    // 1 while a start command is pending, 0 while a stop command is pending, -1 when idle
    public int pendingAction = - 1;

    /**
     * Draws a stroked arc inside the parent's height with a sweep proportional to currentValue
     * over maxValue, starting at angle degrees, where -90 is the top of the circle.
     */
    public static class CircleProgressBarPartRed extends View {
        public int angle = -90;
        public final int size;
        public Paint paint;
        public Path path;
        /**
         * Each draw appends an arc to path, so callers set this before a new value to make the
         * next draw start from an empty path.
         */
        public boolean needsReset = false;
        public double currentValue;
        public double maxValue;
        public final View parentView;

        public CircleProgressBarPartRed(final View view, int size) {
            super(view.getContext());

            this.parentView = view;
            this.size = size;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(AppUtils.getThemeValue(this.parentView.getContext(), R.attr.colorAccent));
            paint.setStrokeWidth(8f);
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
            // The integer division happens before the float conversion: a parent 200 high with
            // size 160 gives (200-160)/4 = 10, so the arc's box spans 10 to 190.
            float padding = (this.parentView.getHeight() - size) / 4;
            // The sweep is currentValue/maxValue of 360 degrees, truncated. 1500 of 1900 gives
            // 360/1.2667 = 284 degrees, and a currentValue of 0 gives an infinite ratio and a
            // sweep of 0.
            path.addArc(padding, padding, this.parentView.getHeight() - padding, this.parentView.getHeight() - padding,
                    angle, (int) (360 / (maxValue / currentValue)));
            canvas.drawPath(path, paint);
        }

        public void setAngle(int angle) {
            this.angle = angle;
            invalidate();
        }

        public void setColor(int color) {
            paint.setColor(color);
        }

        public void setCurrentValue(double currentValue) {
            this.currentValue = currentValue;
            invalidate();
        }

        /**
         * Does not invalidate; set it before the current value so the next draw uses it.
         */
        public void setMaxValue(double maxValue) {
            this.maxValue = maxValue;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public HeatButtonFord(Context context, HeatButtonTop.HeaterCallbacks heaterCallbacks) {
        super(context);
        this.context = context;
        this.listener = heaterCallbacks;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.start_button, this);
        ((TextView) findViewById(R.id.buttonText)).setText(R.string.ford_heater_button_start);
        buttonWrapper = findViewById(R.id.startButtonWrapper);
        buttonLayout = findViewById(R.id.startButtonLayout);
        buttonLayout.setOnTouchListener(this);
        addOnAttachStateChangeListener(this);
        setButtonEnabled(false);
    }

    /**
     * Switches the arc to the waiting spinner. A bar is created and attached only if none exists;
     * otherwise the countdown's bar is kept. In both cases the bar is fixed at 1500 of 1900, about
     * 284 degrees.
     */
    public void startProgressAnimation() {
        if (progressBar == null) {
            progressBar = new CircleProgressBarPartRed(buttonWrapper, buttonLayout.getHeight());
            progressBar.setMaxValue(1900.0);
            progressBar.setAngle(-90);
            if (active) {
                progressBar.setColor(AppUtils.getThemeValue(context, R.attr.start_active_button));
            } else {
                progressBar.setColor(AppUtils.getThemeValue(context, R.attr.start_passive_button));
            }
            buttonWrapper.addView(progressBar);
        }
        progressBar.setCurrentValue(1500.0);
        updateButtonText();
        // Any earlier animator is stripped of its listeners and cancelled first, so two animators
        // never drive the same bar.
        if (this.valueAnimator != null) {
            this.valueAnimator.removeAllUpdateListeners();
            this.valueAnimator.cancel();
        }
        // Produces values 0 to 360 once per second and restarts forever, passing each to a
        // ProgressAnimationListener built on this button; only setMode stops it.
        this.valueAnimator = ValueAnimator.ofInt(0, 360);
        this.valueAnimator.setInterpolator(new LinearInterpolator());
        this.valueAnimator.setDuration(1000);

        this.valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        this.valueAnimator.addUpdateListener(new ProgressAnimationListener(this));

        // Start the animation
        this.valueAnimator.start();
    }

    /**
     * With no pending command the label is one of four texts chosen by active and buttonEnabled;
     * otherwise pendingAction picks the start or stop progress text.
     */
    private void updateButtonText() {
        TextView buttonText = findViewById(R.id.buttonText);
        String text;
        Context context = this.context;
        if (pendingAction == -1) {
            text = context.getString(active ? buttonEnabled ? R.string.ford_heater_button_stop :
                    R.string.ford_heater_button_stop_disabled : buttonEnabled ?
                    R.string.ford_heater_button_start : R.string.ford_heater_button_start_disabled);
        } else {
            text = context.getString(pendingAction == 1 ? R.string.ford_heater_button_start_progress :
                    R.string.ford_heater_button_stop_progress);
        }
        buttonText.setText(text);
        // Labels that hold a newline get two lines so both halves show.
        buttonText.setLines(text.contains("\n") ? 2 : 1);
    }

    /**
     * Touches are rejected while the button is disabled or the engine is on. Returning false on
     * ACTION_DOWN also means Android delivers no later events of that gesture to this listener.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches are rejected before the enabled and engine checks whenever App.demoMode is set.
        if (App.demoMode) {
            AppUtils.showToast(context, context.getString(R.string.demo_func_unavailable));
            return false;
        }
        if (!buttonEnabled) {
            return false;
        }
        if (((CarDetailsFragment) listener).isEngineOn()) {
            ((CarDetailsFragment) listener).showEngineOnError();
            return false;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A new hold is refused while a command is pending, so at most one command is
                // tracked at a time.
                if (pendingAction != -1) {
                    return false;
                }
                view.setPressed(true);

                touchPressed = true;
                // A hold on a running heater becomes a stop (0); otherwise it becomes a start (1).
                pendingAction = active ? 0 : 1;

                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // VibrationEffect exists only from API 26; older releases use the plain duration
                // overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(100);
                }
                // Each press gets a fresh bar for the countdown, and a release removes it again.
                progressBar = new CircleProgressBarPartRed(buttonWrapper, buttonLayout.getHeight());
                progressBar.setMaxValue(1900.0);
                progressBar.setAngle(-90);
                if (active) {
                    progressBar.setColor(AppUtils.getThemeValue(context, R.attr.start_active_button));
                } else {
                    progressBar.setColor(AppUtils.getThemeValue(context, R.attr.start_passive_button));
                }
                buttonWrapper.addView(progressBar);

                // The command is sent only if the button is held for the whole countdown
                countDownTimer = new CountDownTimer(2000L, 50L) {
                    @Override
                    public void onTick(long l) {
                        // The elapsed time is drawn as the current value. With l = 1000 ms left,
                        // 1000 of 1900 gives a 189 degree arc, and the circle closes once 1900 ms
                        // have passed. The reset flag keeps only the newest arc in the path.
                        progressBar.needsReset = true;
                        progressBar.setCurrentValue(2000L - l);
                    }

                    @Override
                    public void onFinish() {
                        // Reuses the countdown bar as the spinner before the command is sent.
                        startProgressAnimation();
                        if (touchPressed) {
                            touchPressed = false;
                            view.setPressed(false);
                            // A disabled view no longer has its OnTouchListener called, so no
                            // touch reaches this handler until setMode enables the layout again.
                            view.setEnabled(false);

                            ((CarDetailsFragment) listener).switchHeaterState(!active);
                        }
                        // The longer 500 ms pulse marks the end of the hold.
                        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            v.vibrate(500);
                        }
                    }
                }.start();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP: {
                // Releasing or losing the gesture cancels the countdown, so its onFinish does not
                // run, and the arc is discarded.
                view.setPressed(false);

                DebugLog.logDebug("RED UP", this.getClass());
                countDownTimer.cancel();

                buttonWrapper.removeView(progressBar);
                progressBar = null;

                // touchPressed is still true only when the hold ended early, and then the prepared
                // action is dropped. If onFinish already cleared it, pendingAction is kept for the
                // command in flight.
                if (touchPressed) {
                    touchPressed = false;
                    pendingAction = -1;
                }
                break;
            }
        }
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        // EventBus throws when a subscriber that is already registered registers again, so
        // registration is guarded against repeated attaches.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Calling setMode with the current value clears the pending state, timer, animation and
        // arc without changing active, before events stop arriving.
        setMode(active);
        EventBus.getDefault().unregister(this);
    }

    public void setButtonEnabled(boolean enabled) {
        DebugLog.logDebug("setButtonEnabled " + enabled, this.getClass());
        buttonEnabled = enabled;

        // The disabled background is checked first; only an enabled button shows the active or
        // passive look.
        buttonLayout.setBackground(ResourcesCompat.getDrawable(getResources(), !enabled ? R.drawable.car_start_button_background_disabled :
                active ? R.drawable.car_start_button_backround_active : R.drawable.car_start_button_background_passive,
                context.getTheme()));

        updateButtonText();
    }

    /**
     * Ends any hold or pending command and sets the running state. It cancels the timer and
     * animator, re-enables the layout and removes the arc, then refreshes the label and, when the
     * state changes, the background.
     */
    public void setMode(boolean start) {
        DebugLog.logDebug(start + " " + active, this.getClass());
        this.touchPressed = false;
        this.pendingId = null;
        this.pendingAction = - 1;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.valueAnimator != null) {
            DebugLog.logDebug("STOP valueAnimator", this.getClass());
            this.valueAnimator.removeAllUpdateListeners();
            this.valueAnimator.cancel();
        }
        // Re-enabling undoes the disable applied when a hold completed, so touches work again.
        this.buttonLayout.setPressed(false);
        this.buttonLayout.setEnabled(true);
        buttonWrapper.removeView(progressBar);
        progressBar = null;

        // When the state is unchanged, only the label needs to change back from its progress text.
        if (this.active == start) {
            updateButtonText();
            return;
        }
        this.active = start;
        updateButtonText();

        if (progressBar != null) {
            progressBar.setColor(AppUtils.getThemeValue(context, start ? R.attr.colorAccent : R.color.SOLLERS_red));
        }

        // Re-applying the current enabled flag redraws the background for the new active value.
        setButtonEnabled(buttonEnabled);

    }

    @Subscribe
    public void onEvent(CommandEvent event) {
        String id = event.commandId;
        if (pendingAction == -1) {
            if ((event.state == CommandEvent.CommandState.HEATER_START ||
                    event.state == CommandEvent.CommandState.HEATER_STOP) && event.isValid()) {
                pendingAction = event.state == CommandEvent.CommandState.HEATER_START ? 1 : 0;
                this.pendingId = id;
                startProgressAnimation();
            }
        } else {
            // resultCode: -1 = first response carrying the command id, 2 = success, 1 = error, others = status update
            if ((id != null) && (pendingId == null) && (event.resultCode == -1)) {
                // A first response for another command type is ignored, and pendingId stays null.
                if (event.state != CommandEvent.CommandState.HEATER_START &&
                        event.state != CommandEvent.CommandState.HEATER_STOP) {
                    return;
                }
                pendingId = id;
            } else if ((pendingId != null) && (pendingId.equals(id))) {
                BusEvent be;
                // Success flips the running state through setMode, which also clears the pending
                // command, and reports 705.
                if (event.resultCode == 2) {
                    AnalyticsLogger.logEvent(pendingAction == 1 ? RemoteCommandStatus.HEATER_START_SUCCESS :
                            RemoteCommandStatus.HEATER_STOP_SUCCESS);
                    setMode(!active);
                    be = new BusEvent(705);

                } else if (event.resultCode == 1) {
                    // failReason is matched in lowercase by substring, so the order of the checks
                    // decides overlapping names: "fuelandbatterylow" also contains "batterylow"
                    // and is tested before it. A timeout or non-timeout failure is logged first,
                    // then a specific reason.
                    String error = event.failReason.toLowerCase();
                    AnalyticsLogger.logEvent(pendingAction == 1 ?
                            (error.contains("timeout") ? RemoteCommandStatus.HEATER_START_ERROR : RemoteCommandStatus.HEATER_START_FAILURE) :
                            (error.contains("timeout") ? RemoteCommandStatus.HEATER_STOP_ERROR : RemoteCommandStatus.HEATER_STOP_FAILURE));
                    String title = null, text = null;
                    // A reason such as "CanCommError" becomes "cancommerror" and takes this
                    // branch, with the title chosen by pendingAction.
                    if (error.contains("cancommerror")) {
                        AnalyticsLogger.logEvent(pendingAction == 1 ? RemoteCommandStatus.HEATER_START_FAILURE_CAN_COM_ERROR :
                                RemoteCommandStatus.HEATER_STOP_FAILURE_CAN_COM_ERROR);
                        text = getContext().getString(R.string.car_heater_connection_error);
                        title = getContext().getString(pendingAction == 1 ?
                                R.string.car_heater_run_error : R.string.car_heater_stop_error);
                    } else if (error.contains("fuelandbatterylow")) {
                        AnalyticsLogger.logEvent(RemoteCommandStatus.HEATER_START_FAILURE_FUEL_AND_BATTERY_LOW);
                        text = getContext().getString(R.string.car_heater_fuel_and_battery_error);
                        title = getContext().getString(R.string.car_heater_run_error);
                    } else if (error.contains("ignitionison")) {
                        AnalyticsLogger.logEvent(RemoteCommandStatus.HEATER_START_FAILURE_IGNITION_IS_ON);
                        text = getContext().getString(R.string.car_heater_engine_is_on_error);
                        title = getContext().getString(R.string.car_heater_run_error);
                    } else if (error.contains("auxheaternotstarted")) {
                        AnalyticsLogger.logEvent(RemoteCommandStatus.HEATER_START_FAILURE_HEATER_NOT_STARTED);
                        text = getContext().getString(R.string.commands_try_later_error);
                        title = getContext().getString(R.string.car_heater_run_error);
                    } else if (error.contains("auxheaternotstopped")) {
                        AnalyticsLogger.logEvent(RemoteCommandStatus.HEATER_STOP_FAILURE_HEATER_NOT_STOPPED);
                        text = getContext().getString(R.string.commands_try_later_error);
                        title = getContext().getString(R.string.car_heater_stop_error);
                    } else if (error.contains("batterylow")) {
                        AnalyticsLogger.logEvent(RemoteCommandStatus.HEATER_START_FAILURE_BATTERY_LOW);
                        text = getContext().getString(R.string.car_heater_battery_error);
                        title = getContext().getString(R.string.car_heater_run_error);
                    } else if (error.contains("fuellow")) {
                        AnalyticsLogger.logEvent(RemoteCommandStatus.HEATER_START_FAILURE_FUEL_LOW);
                        text = getContext().getString(R.string.car_heater_fuel_error);
                        title = getContext().getString(R.string.car_heater_run_error);
                    } else if (error.contains("notconfigured")) {
                        AnalyticsLogger.logEvent(pendingAction == 1 ? RemoteCommandStatus.HEATER_START_FAILURE_NOT_CONFIGURED :
                                RemoteCommandStatus.HEATER_STOP_FAILURE_NOT_CONFIGURED);
                        text = getContext().getString(R.string.commands_not_configured_error);
                        title = getContext().getString(R.string.attention);
                    } else if (error.contains("notauthorized")) {
                        AnalyticsLogger.logEvent(pendingAction == 1 ? RemoteCommandStatus.HEATER_START_FAILURE_NOT_AUTHORIZED :
                                RemoteCommandStatus.HEATER_STOP_FAILURE_NOT_AUTHORIZED);
                        text = getContext().getString(R.string.commands_not_configured_error);
                        title = getContext().getString(R.string.attention);
                    } else if (error.contains("auxheaterisstarted")) {
                        AnalyticsLogger.logEvent(RemoteCommandStatus.HEATER_START_FAILURE_HEATER_IS_STARTED);
                        text = getContext().getString(R.string.car_heater_is_started_error);
                        title = getContext().getString(R.string.attention);
                    } else if (error.contains("timeout")) {
                        // Timeouts are split by whether the reason mentions "have passed".
                        AnalyticsLogger.logEvent(pendingAction == 1 ?
                                (error.contains("have passed") ? RemoteCommandStatus.HEATER_START_FAILURE_TIMEOUT1 : RemoteCommandStatus.HEATER_START_FAILURE_TIMEOUT2) :
                                (error.contains("have passed") ? RemoteCommandStatus.HEATER_STOP_FAILURE_TIMEOUT1 : RemoteCommandStatus.HEATER_STOP_FAILURE_TIMEOUT2));
                        text = getContext().getString(R.string.commands_timeout_error);
                        title = getContext().getString(pendingAction == 1 ?
                                R.string.car_heater_run_error : R.string.car_heater_stop_error);
                    } else if (error.contains("not supported")) {
                        AnalyticsLogger.logEvent(pendingAction == 1 ? RemoteCommandStatus.HEATER_START_FAILURE_NOT_SUPPORTED :
                                RemoteCommandStatus.HEATER_STOP_FAILURE_NOT_SUPPORTED);
                        text = getContext().getString(R.string.commands_not_supported_error);
                        title = getContext().getString(pendingAction == 1 ?
                                R.string.car_heater_run_error : R.string.car_heater_stop_error);
                    } else if (error.contains("vehicle not found")) {
                        AnalyticsLogger.logEvent(pendingAction == 1 ? RemoteCommandStatus.HEATER_START_FAILURE_VEHICLE_NOT_FOUND :
                                RemoteCommandStatus.HEATER_STOP_FAILURE_VEHICLE_NOT_FOUND);
                        text = getContext().getString(R.string.commands_vehicle_not_found_error);
                        title = getContext().getString(R.string.attention);
                    } else {
                        // Any unmatched reason is logged as a connection error and shown as a
                        // try-later message.
                        AnalyticsLogger.logEvent(pendingAction == 1 ? RemoteCommandStatus.HEATER_START_FAILURE_CAN_COM_ERROR :
                                RemoteCommandStatus.HEATER_STOP_FAILURE_CAN_COM_ERROR);
                        text = getContext().getString(R.string.commands_try_later_error);
                        title = getContext().getString(pendingAction == 1 ?
                                R.string.car_heater_run_error : R.string.car_heater_stop_error);
                    }
                    ((CarDetailsFragment) listener).showAlertDialog(title, text);
                    ((CarDetailsFragment) listener).hideCommandState();
                    // After the dialog, setMode(active) keeps the running state and clears the
                    // pending command; failures post no BusEvent.
                    setMode(active);
                    return;
                } else {
                    // Other result codes are progress updates. Each known status maps to a
                    // BusEvent code from 700 to 704, and an unknown status posts nothing.
                    String status = event.status;
                    int resultConstant = 0;
                    switch (status) {
                        case "CommandSentWuSms":
                            resultConstant = 701;
                            break;
                        case "CommandSent":
                            resultConstant = 703;
                            break;
                        case "Processing":
                            resultConstant = 704;
                            break;
                        case "WakeUpTcu":
                            resultConstant = 702;
                            break;
                        case "Received":
                            resultConstant = 700;
                            break;
                    }

                    if (resultConstant == 0) {
                        return;
                    }
                    be = new BusEvent(resultConstant);
                }
                // Success and status codes are posted on the default EventBus.
                EventBus.getDefault().post(be);
            }
        }
    }
}
