/*
 * Implements a hold-to-confirm lock and unlock button: holding it for two seconds fills a progress
 * ring, then sends a lock or unlock request through Retrofit and switches to an endlessly spinning
 * ring while the remote command runs. Command progress arrives as CommandEvent objects on the
 * default EventBus, which the view subscribes to only while attached to a window. The fields
 * locked, operation and pendingCommand hold the shared state: operation is -1 when idle, 1 for
 * unlock and 0 for lock, and pendingCommand ties incoming events to one command id. setMode resets
 * all of this, stops timers and animators, removes the ring and applies the final locked state.
 */
package app.squadron.ui;

import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.squadron.api.ApiService;
import app.squadron.api.BusEvent;
import app.squadron.api.CommandEvent;
import app.squadron.api.ApiClient;
import app.squadron.analytics.AnalyticsLogger;
import app.squadron.analytics.RemoteCommandStatus;
import app.squadron.handlers.CarDetailsFragment;
import app.squadron.handlers.LockButtonAnimationListener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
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

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import app.squadron.App;
import app.squadron.isuzu.R;

import retrofit2.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LockButtonMazda extends FrameLayout implements View.OnTouchListener, View.OnAttachStateChangeListener {
    public final FrameLayout wrapper;
    public final FrameLayout buttonLayout;
    public final TextView label;
    public final Context context;
    /**
     * Cast to CarDetailsFragment wherever the button shows dialogs, hides the command state or
     * sends commands, so the host passed in must be that fragment.
     */
    public final LockHost host;
    /**
     * locked picks the idle label and the next command; enabled is the gate checked in onTouch
     * before any press is handled.
     */
    public boolean locked = false, enabled = false;
    /**
     * Ring drawn inside wrapper; it is created on press or in startProgress and removed and set to
     * null on release or in setMode.
     */
    public CircleProgressBarPartRed progressBar;
    public boolean touchActive = false;
    /**
     * Two-second hold timer made on ACTION_DOWN; it stays null until the first press.
     */
    public CountDownTimer pressTimer;
    public ValueAnimator spinAnimator = null;
    /**
     * Id of the command whose events this button follows; null while idle and after a local press
     * until the first running event for a command arrives.
     */
    public String pendingCommand = null;
    /**
     * tickCount counts completed one-second spins of the busy animator; operation is -1 idle, 1
     * unlock, 0 lock.
     */
    public int tickCount = 0, operation = -1;

    /**
     * Inflates the layout into this view and starts with the unlock label; enabled starts equal to
     * App.demoMode until setButtonEnabled is called again.
     */
    public LockButtonMazda(Context context, LockHost host) {
        super(context);
        this.context = context;
        this.host = host;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.start_button_small, this);
        wrapper = (FrameLayout) findViewById(R.id.startButtonWrapper);
        buttonLayout = (FrameLayout) findViewById(R.id.startButtonLayout);
        label = (TextView) findViewById(R.id.buttonText);
        label.setText(R.string.lock_button_unlock);
        buttonLayout.setOnTouchListener(this);
        setButtonEnabled(App.demoMode);
        // EventBus registration happens in the attach callbacks, so events reach this button only
        // while it is attached.
        this.addOnAttachStateChangeListener(this);
    }

    /**
     * Handles command progress in two modes. When idle, a valid RUN_LOCK or RUN_UNLOCK event takes
     * over the button. When an operation runs, the first run event with an id and resultCode -1 is
     * adopted if no id is stored; later events with the stored id either finish the command
     * (resultCode 2 or 1) or are mapped to a status BusEvent, and events with any other id are
     * ignored.
     */
    @Subscribe
    public void onEvent(CommandEvent event) {
        CommandEvent.CommandState rl = CommandEvent.CommandState.RUN_LOCK;
        CommandEvent.CommandState ru = CommandEvent.CommandState.RUN_UNLOCK;
        String commandName = event.commandId;
        if (this.operation != -1) {
            // A local press sets operation but not pendingCommand, so this branch is what binds
            // the press to the command id the backend reports.
            if (commandName != null && pendingCommand == null && event.resultCode == -1
                    && (event.state == rl || event.state == ru)) {
                pendingCommand = commandName;
            } else if (pendingCommand != null && pendingCommand.equals(commandName)) {
                BusEvent ev;
                // result 2 means the command succeeded, 1 means it failed
                if (event.resultCode == 2) {
                    if (operation == 1) {
                        AnalyticsLogger.logEvent(RemoteCommandStatus.UNLOCK_SUCCESS);
                    } else {
                        AnalyticsLogger.logEvent(RemoteCommandStatus.LOCK_SUCCESS);
                    }
                    // setMode(!locked) flips the state: for example locked true means operation 0
                    // (lock) was sent, so after success locked becomes false and the label and
                    // next press switch to unlock.
                    this.setMode(!locked);
                    ev = new BusEvent(705);
                } else if (event.resultCode == 1) {
                    // Lowercased so every substring check below ignores case.
                    String message = event.failReason.toLowerCase();
                    if (operation == 1) {
                        // Messages containing "timeout" are logged as ERROR and all others as
                        // FAILURE, before the finer category below is logged as well.
                        if (message.contains("timeout")) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.UNLOCK_ERROR);
                        } else {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.UNLOCK_FAILURE);
                        }
                    } else {
                        if (message.contains("timeout")) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.LOCK_ERROR);
                        } else {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.LOCK_FAILURE);
                        }
                    }
                    // The checks run in order and the first match wins, so a message containing
                    // both "notconfigured" and "timeout" is reported only as not configured.
                    if (message.contains("notconfigured")) {
                        if (operation == 1) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.UNLOCK_FAILURE_NOT_CONFIGURED);
                        } else {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.LOCK_FAILURE_NOT_CONFIGURED);
                        }
                        ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.attention), getContext().getString(R.string.commands_not_configured_error));
                    } else if (message.contains("notauthorized")) {
                        if (operation == 1) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.UNLOCK_FAILURE_NOT_AUTHORIZED);
                        } else {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.LOCK_FAILURE_NOT_AUTHORIZED);
                        }
                        ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.attention), getContext().getString(R.string.commands_not_configured_error));
                    } else if (message.contains("blockable command")) {
                        if (operation == 1) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.UNLOCK_FAILURE_BLOCKABLE_COMMAND);
                        } else {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.LOCK_FAILURE_BLOCKABLE_COMMAND);
                        }
                        ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.attention), getContext().getString(operation == 1 ? R.string.unlock_error_blockable : R.string.lock_error_blockable));
                    } else if (message.contains("timeout")) {
                        // Text containing "have passed" selects the TIMEOUT1 event, any other
                        // timeout text selects TIMEOUT2.
                        boolean timeout1 = message.contains("have passed");
                        if (operation == 1) {
                            AnalyticsLogger.logEvent(timeout1 ? RemoteCommandStatus.UNLOCK_FAILURE_TIMEOUT1 : RemoteCommandStatus.UNLOCK_FAILURE_TIMEOUT2);
                        } else {
                            AnalyticsLogger.logEvent(timeout1 ? RemoteCommandStatus.LOCK_FAILURE_TIMEOUT1 : RemoteCommandStatus.LOCK_FAILURE_TIMEOUT2);
                        }
                        ((CarDetailsFragment) host).showAlertDialog(getContext().getString(operation == 1 ? R.string.unlock_error : R.string.lock_error), getContext().getString(R.string.commands_timeout_error));
                    } else if (message.contains("not supported")) {
                        if (operation == 1) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.UNLOCK_FAILURE_NOT_SUPPORTED);
                        } else {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.LOCK_FAILURE_NOT_SUPPORTED);
                        }
                        ((CarDetailsFragment) host).showAlertDialog(getContext().getString(operation == 1 ? R.string.unlock_error : R.string.lock_error), getContext().getString(R.string.commands_not_supported_error));
                    } else if (message.contains("vehicle not found")) {
                        if (operation == 1) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.UNLOCK_FAILURE_VEHICLE_NOT_FOUND);
                        } else {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.LOCK_FAILURE_VEHICLE_NOT_FOUND);
                        }
                        ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.attention), getContext().getString(R.string.commands_vehicle_not_found_error));
                    } else if (message.contains("no_support_in")) {
                        if (operation == 1) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.UNLOCK_FAILURE_NO_SUPPORT);
                        } else {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.LOCK_FAILURE_NO_SUPPORT);
                        }
                        ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.attention), getContext().getString(R.string.commands_not_supported_error));
                    } else if (message.contains("vehicle_unlock_error") || message.contains("vehicle_lock_error")) {
                        if (operation == 1) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.UNLOCK_FAILURE_VEHICLE_UNLOCK_ERROR);
                        } else {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.LOCK_FAILURE_VEHICLE_LOCK_ERROR);
                        }
                        ((CarDetailsFragment) host).showAlertDialog(getContext().getString(operation == 1 ? R.string.unlock_error : R.string.lock_error), getContext().getString(R.string.commands_cannot_execute_command));
                    } else {
                        // Failure text that matched none of the checks above.
                        if (operation == 1) {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.UNLOCK_FAILURE_UNKNOWN);
                        } else {
                            AnalyticsLogger.logEvent(RemoteCommandStatus.LOCK_FAILURE_UNKNOWN);
                        }
                        ((CarDetailsFragment) host).showAlertDialog(getContext().getString(R.string.attention), getContext().getString(operation == 1 ? R.string.unlock_error : R.string.lock_error));
                    }
                    ((CarDetailsFragment) host).hideCommandState();
                    // On failure locked keeps its value; setMode still clears the ring, timers,
                    // operation and pendingCommand so the button accepts a new press.
                    this.setMode(locked);
                    // Returns so no BusEvent is posted for a failure.
                    return;
                } else {
                    // Neither success nor failure: the status string picks a BusEvent code, and an
                    // unknown status posts nothing and leaves the spinner running.
                    switch (event.status) {
                        case "Processing": ev = new BusEvent(704); break;
                        case "CommandSent": ev = new BusEvent(703); break;
                        case "Received": ev = new BusEvent(700); break;
                        case "CommandSentWuSms": ev = new BusEvent(701); break;
                        case "WakeUpTcu": ev = new BusEvent(702); break;
                        default: return;
                    }
                }
                // Posts 705 after a success, or the status code chosen in the switch.
                EventBus.getDefault().post(ev);
            }
        } else if ((event.state == rl || event.state == ru) && event.isValid()) {
            // Idle button: a valid run event takes over the button, setting the operation from the
            // event state and spinning the ring even though no press started it.
            this.operation = event.state == ru ? 1 : 0;
            this.pendingCommand = commandName;
            startProgress();
        }
    }

    /**
     * Switches the ring to its busy look: creates it if needed, sets it to 1500 of 1900, which
     * onDraw turns into 360 / (1900 / 1500) = 284 degrees, and restarts a linear 0 to 360 animator
     * that repeats every second.
     */
    public void startProgress() {
        if (progressBar == null) {
            // Made here when no press created the ring, as when onEvent starts progress for a
            // command taken over while idle.
            progressBar = new CircleProgressBarPartRed(this.wrapper, buttonLayout.getHeight());
            progressBar.setMaxValue(1900);
            progressBar.setAngle(-90);
            wrapper.addView(progressBar);
        }
        progressBar.setCurrentValue(1500);
        refreshLabel();
        // Listeners are removed before cancel so the old animator stops touching this view and
        // only one animator spins.
        if (spinAnimator != null) {
            spinAnimator.removeAllUpdateListeners();
            spinAnimator.cancel();
        }
        spinAnimator = ValueAnimator.ofInt(0, 360);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.setDuration(1000);
        // -1 is ValueAnimator.INFINITE; the spin ends only through setMode or the next
        // startProgress call.
        spinAnimator.setRepeatCount(-1);
        spinAnimator.setRepeatMode(ValueAnimator.RESTART);
        spinAnimator.addUpdateListener(new LockButtonAnimationListener(this));
        tickCount = 0;
        spinAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                tickCount++;
                // Every fifth repeat, roughly every five seconds, posts BusEvent 669.
                if (tickCount % 5 == 0) {
                    EventBus.getDefault().post(new BusEvent(669));
                }
            }
        });
        spinAnimator.start();
    }

    /**
     * Idle shows the action chosen by locked; during an operation shows the in-progress text for
     * it, using two lines when the string holds a newline.
     */
    public final void refreshLabel() {
        String text;
        if (operation == -1) {
            text = context.getString(locked ? R.string.lock_button_lock : R.string.lock_button_unlock);
        } else {
            text = context.getString(operation == 1 ? R.string.lock_button_unlock_progress : R.string.lock_button_lock_progress);
        }
        label.setText(text);
        label.setLines(text.contains("\n") ? 2 : 1);
    }

    /**
     * Runs the two-second hold: ACTION_DOWN starts the timer and ring, release before the end
     * cancels and removes them, and reaching the end sends the command. Returns false without
     * consuming the event in demo mode, when disabled, or when an operation is already running.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        if (App.demoMode) {
            AppUtils.showToast(context, context.getString(R.string.demo_func_unavailable));
            return false;
        }
        if (!enabled) {
            return false;
        }
        //held time in millis
        int pressTime = 2000;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Ignores new presses while a command is in progress.
                if (this.operation != -1) {
                    return false;
                }
                touchActive = true;
                view.setPressed(true);
                // The command is chosen at press time: locked true gives 0 (lock) and false gives
                // 1 (unlock), matching newState in onFinish and the logging in onEvent.
                this.operation = locked ? 0 : 1;
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // VibrationEffect exists from API 26 (O); older devices use the plain millisecond
                // vibrate call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                }
                else {
                    v.vibrate(100);
                }
                progressBar = new CircleProgressBarPartRed(this.wrapper, this.buttonLayout.getHeight());
                progressBar.setMaxValue(1900);
                progressBar.setAngle(-90);
                wrapper.addView(progressBar);//add progress
                // Ticks every 50 ms and shows the elapsed time; with l = 1500 ms left the ring
                // shows 500 of 1900, which onDraw draws as 360 / 3.8 = 94 degrees.
                pressTimer = new CountDownTimer(pressTime, 50) {
                    @Override
                    public void onTick(long l) {
                        // dirty makes onDraw clear the path so the new arc replaces the previous
                        // one.
                        progressBar.dirty = true;
                        progressBar.setCurrentValue(pressTime - l);
                    }

                    @Override
                    public void onFinish() {
                        // Moves the ring from the hold fill to the busy spinner.
                        startProgress();
                        if (touchActive) {
                            touchActive = false;
                            view.setPressed(false);
                            // The touch target stays disabled until setMode re-enables it.
                            view.setEnabled(false);
                            CarDetailsFragment fragment = (CarDetailsFragment) host;
                            // newState true sends unlock and false sends lock, from the same
                            // locked value that set operation on ACTION_DOWN.
                            boolean newState = !locked;
                            DebugLog.logDebug("switchLockState: " + newState, fragment.getClass());
                            ApiService api = ApiClient.getRetrofit(0).create(ApiService.class);
                            Call<String> call;
                            if (newState) {
                                TabsScreen activity = (TabsScreen) fragment.getActivity();
                                call = api.unlockCar(App.vehicleId);
                            } else {
                                call = api.lockCar(App.vehicleId);
                                TabsScreen activity = (TabsScreen) fragment.getActivity();
                            }
                            // Restarts the busy animator on the button the fragment reports.
                            LockButtonMazda button = fragment.getLockButton();
                            if (button != null) {
                                button.startProgress();
                            }
                            // The fragment is the Retrofit callback, and it also keeps the call in
                            // its pending list.
                            call.enqueue(fragment);
                            fragment.getPendingCalls().add(call);
                        }
                        // A longer 500 ms vibration marks the end of the hold.
                        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        }
                        else {
                            v.vibrate(500);
                        }
                    }
                };
                pressTimer.start();
            }
            break;
            // Release before the timer ends drops the ring; operation is reset only while
            // touchActive is still true, because onFinish clears touchActive and the sent command
            // must keep its operation.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE: {
                view.setPressed(false);
                DebugLog.logDebug("RED UP", getClass());
                pressTimer.cancel();
                wrapper.removeView(progressBar);//remove progress
                progressBar = null;
                if (touchActive) {
                    this.operation = -1;
                    touchActive = false;
                }
            }
            break;
        }
        return true;
    }

    /**
     * Stores the flag read by onTouch and restyles: disabled uses a separate background drawable
     * with white text, enabled tints the current background white with black text.
     */
    public void setButtonEnabled(boolean enabled) {
        DebugLog.logDebug("setButtonEnabled " + enabled, getClass());
        this.enabled = enabled;
        Context context = this.context;
        if (!enabled) {
            buttonLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.car_start_button_background_disabled, context.getTheme()));
            label.setTextColor(context.getColor(R.color.white));
        }
        else {
            buttonLayout.setBackgroundTintList(ColorStateList.valueOf(context.getColor(R.color.white)));
            label.setTextColor(context.getColor(R.color.black));
        }
        refreshLabel();
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        // EventBus throws when a subscriber is registered twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Detaching clears any running operation without changing locked, so a re-attached button
        // starts idle.
        setMode(locked);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resets all press and command state and removes the ring; setButtonEnabled restyles the
     * button only when locked actually changes, while the label is refreshed either way.
     */
    public void setMode(boolean locked) {
        DebugLog.logDebug(locked + " " + this.locked, getClass());
        touchActive = false;
        pendingCommand = null;
        tickCount = 0;
        operation = -1;
        if (pressTimer != null) pressTimer.cancel();
        if (spinAnimator != null) {
            DebugLog.logDebug("STOP valueAnimator", getClass());
            spinAnimator.removeAllUpdateListeners();
            spinAnimator.cancel();
        }
        buttonLayout.setPressed(false);
        // Re-enables buttonLayout, which onFinish disabled when the hold completed.
        buttonLayout.setEnabled(true);
        wrapper.removeView(progressBar);//remove progress
        progressBar = null;
        if (this.locked != locked) {
            this.locked = locked;
            refreshLabel();
            setButtonEnabled(enabled);
        }
        else {
            refreshLabel();
        }
    }

    /**
     * Marker interface with no methods; every use of host in the button casts it to
     * CarDetailsFragment.
     */
    public interface LockHost {
    }

    /**
     * Draws a stroked arc in the theme accent color inside anchorView, starting at angle and
     * sweeping in proportion to currentValue over maxValue.
     */
    public static class CircleProgressBarPartRed extends View {
        public final int inset;
        public final View anchorView;
        public Paint paint;
        public double currentValue;
        public double maxValue;
        public int angle = -90;
        public Path path;
        public boolean dirty = false;

        public CircleProgressBarPartRed(View anchorView, int inset) {
            super(anchorView.getContext());
            this.anchorView = anchorView;
            this.inset = inset;
            paint = new Paint();
            paint.setAntiAlias(true);
            // Color comes from the colorAccent attribute of the anchor's theme, with an 8-pixel
            // round-capped stroke.
            paint.setColor(AppUtils.getThemeValue(anchorView.getContext(), androidx.biometric.R.attr.colorAccent));
            paint.setStrokeWidth(8);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            path = new Path();
        }

        @Override
        public void onDraw(@NonNull Canvas canvas) {
            super.onDraw(canvas);
            // When dirty is set the path is cleared first, so only the arc added below is drawn.
            if (dirty) {
                path.reset();
                dirty = false;
            }
            // ofs is a quarter of the gap between anchor height and inset; for example height 200
            // and inset 120 give ofs 20 and an arc box from 20 to 180.
            int ofs = (this.anchorView.getHeight() - this.inset) / 4;
            // Sweep is 360 divided by maxValue / currentValue, cast to int, so 1500 of 1900 gives
            // 284 degrees.
            path.addArc(ofs, ofs, this.anchorView.getHeight() - ofs, this.anchorView.getHeight() - ofs, this.angle, (int) (360 / (maxValue / currentValue)));
            canvas.drawPath(path, paint);
        }

        public void setMaxValue(double maxValue) {
            this.maxValue = maxValue;
        }

        /**
         * invalidate schedules onDraw so the new value is shown.
         */
        public void setCurrentValue(double currentValue) {
            this.currentValue = currentValue;
            invalidate();
        }

        public void setAngle(int angle) {
            this.angle = angle;
            invalidate();
        }

        public void setColor(int color) {
            this.paint.setColor(color);
        }
    }
}
