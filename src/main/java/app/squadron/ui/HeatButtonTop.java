/*
 * A FrameLayout widget that shows a heater temperature reading and an enable/disable button, and
 * is driven both by press-and-hold touches and by CommandEvent messages from EventBus. A touch
 * that passes the active, demo-mode and engine checks starts a two-second hold. If the hold
 * completes, the requested state goes into commandState and the controller is asked to switch the
 * heater. onEvent then follows the command by its commandId until a result code applies or
 * restores the state. EventBus registration follows window attachment, and detaching also resets
 * any pending command.
 */
package app.squadron.ui;

import app.squadron.handlers.CarDetailsFragment;
import app.squadron.handlers.EventPostTask;
import app.squadron.handlers.HeatButtonClickListener;
import app.squadron.api.BusEvent;
import app.squadron.api.CommandEvent;
import app.squadron.util.AppUtils;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.squadron.App;
import app.squadron.isuzu.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HeatButtonTop extends FrameLayout implements View.OnTouchListener, View.OnAttachStateChangeListener {
    public ImageView icon;
    public TextView valueText, noDataText, buttonText;
    public LinearLayout buttonLayout;
    public boolean isHeld = false;
    public int commandState = -1; // -1 idle; 0 stop requested; 1 start requested
    public CountDownTimer holdTimer;
    /**
     * Both NO_TEMPERATURE and -40 are treated as "no reading" when deciding whether to show the
     * value or the no-data text.
     */
    public int temperature = NO_TEMPERATURE;
    public int disabledColor;
    public boolean active = false;
    public boolean heaterEnabled = false;
    /**
     * commandId and commandIndex identify the in-flight command whose responses onEvent acts on;
     * reset clears them back to null and -1.
     */
    public String commandId = null;
    public int commandIndex = -1;
    public interface HeaterCallbacks {

    }

    public static final int NO_TEMPERATURE = 0;
    public HeaterCallbacks controller;

    /**
     * The touch path casts controller to CarDetailsFragment, so touches need a controller of that
     * type.
     */
    public HeatButtonTop(Context context, HeaterCallbacks controller) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.heat_bubble, this);
        this.controller = controller;

        icon = findViewById(androidx.media.R.id.icon);

        valueText = findViewById(androidx.media.R.id.text);
        noDataText = findViewById(R.id.noDataText);
        buttonText = findViewById(R.id.textSecondary);
        TextView buttonTextMirror = findViewById(R.id.textSecondaryMirror);
        buttonLayout = findViewById(R.id.heaterButton);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        ProgressBar progressBarMirror = findViewById(R.id.progressBarMirror);

        disabledColor = AppUtils.getThemeValue(context,
                R.attr.disabled_color);

        setOnClickListener(new HeatButtonClickListener(this, controller));
        // Listening for attach state lets EventBus registration begin and end with window
        // attachment.
        addOnAttachStateChangeListener(this);

    }

    /**
     * Cancelling the hold timer keeps an unfinished press from firing later, and clearing the
     * command fields stops later events from matching an old command. setProgress(false) has no
     * effect.
     */
    public void reset() {
        setProgress(false);
        setEnabled(true);
        commandState = -1;
        if (holdTimer != null) {
            holdTimer.cancel();
        }
        commandId = null;
        commandIndex = -1;
        isHeld = false;
    }

    public boolean isHeaterEnabled() {
        return heaterEnabled;
    }

    /**
     * This also calls reset, so any pending command ends here. For example, true gives the heater
     * background, disabled_color_text, the "disable" label and white value text.
     */
    public void setHeaterEnabled(boolean heaterEnabled) {
        this.heaterEnabled = heaterEnabled;
        reset();
        setEnabled(true);
        buttonLayout.setBackground(heaterEnabled ?
                ContextCompat.getDrawable(getContext(), R.drawable.background_heater) : null);
        buttonText.setTextColor(AppUtils.getThemeValue(getContext(), heaterEnabled ?
                R.attr.disabled_color_text : androidx.biometric.R.attr.colorPrimary));
        buttonText.setText(heaterEnabled ? R.string.heater_disable_button :
                R.string.heater_enable_button);

        // Only an actual reading is recoloured; without one, the disabled colour set by
        // setCurrentProgressBarValue stays.
        boolean hasValue = (temperature != NO_TEMPERATURE &&
                temperature != -40);
        if (hasValue) {
            int textColor = !heaterEnabled ? StatsBubble.thresholdColor(temperature,
                    getContext()) : getContext().getColor(R.color.white);
            valueText.setTextColor(textColor);
            icon.setColorFilter(textColor);
        }
    }

    @Subscribe
    public void onEvent(CommandEvent commandEvent) {
        String id = commandEvent.commandId;
        int commandIndex = commandEvent.tcuCommandId;

        // While idle, a valid HEATER_START or HEATER_STOP event is adopted as the pending command,
        // for example HEATER_START sets commandState to 1.
        if (commandState == -1) {
            // We are not expecting a response
            if (commandEvent.state == CommandEvent.CommandState.HEATER_START ||
                    commandEvent.state == CommandEvent.CommandState.HEATER_STOP) {
                if (commandEvent.isValid()) {
                    commandState = commandEvent.state == CommandEvent.CommandState.HEATER_START ? 1 :
                            0;
                    commandId = id;
                    this.commandIndex = commandIndex;
                    setProgress(true);
                }
            }
        } else {
            // This local shadows the int field, which is why the field is read below as
            // this.commandState.
            CommandEvent.CommandState commandState = commandEvent.state;

            Log.i("HEAT_BUTTON", "CommandEvent: " + id + " " + commandIndex +
                    " currentCommandID: " + commandId + " " + commandEvent.resultCode);
            // A command is pending but its id is not yet known: the first heater event that
            // carries an id with resultCode -1 supplies it, and other states are ignored.
            if (id != null && commandId == null && commandEvent.resultCode == -1) {
                if (commandState == CommandEvent.CommandState.HEATER_START ||
                        commandState == CommandEvent.CommandState.HEATER_STOP) {
                    Log.i("HEAT_BUTTON", "INIT COMMANDID: " + id);
                    commandId = id;
                    this.commandIndex = commandIndex;
                } else {
                    return;
                }
            } else if (commandId != null && commandId.equals(id)) {
                // Result code 2 applies the requested state (commandState 1 means enabled) and
                // posts event 705. Code 1 reapplies the current state, which resets the UI. Any
                // other code is progress.
                if (commandEvent.resultCode == 2) {
                    Log.i("HEAT_BUTTON", "setHeaterEnabled success");
                    setHeaterEnabled(this.commandState == 1);
                    EventBus.getDefault().post(new BusEvent(705));
                } else if (commandEvent.resultCode == 1) {
                    Log.i("HEAT_BUTTON", "setHeaterEnabled failure");
                    setHeaterEnabled(heaterEnabled);
                } else {
                    // The status string maps to event ids 700–704. An unknown status posts
                    // nothing, but the delayed task is still scheduled.
                    new Handler().postDelayed(EventPostTask.INSTANCE, 5000);
                    int evId = 0;
                    switch (commandEvent.status) {
                        case "Processing":
                            evId = 704;
                            break;
                        case "Received":
                            evId = 700;
                            break;
                        case "CommandSent":
                            evId = 703;
                            break;
                        case "CommandSentWuSms":
                            evId = 701;
                            break;
                        case "WakeUpTcu":
                            evId = 702;
                            break;
                    }
                    if (evId == 0)
                        return;
                    EventBus.getDefault().post(new BusEvent(evId));
                }

            }
        }

    }

    /**
     * Only true schedules EventPostTask after 5000 ms. Nothing here cancels it once scheduled.
     */
    public void setProgress(boolean state) {
        if (state) {
            Handler h = new Handler();
            h.postDelayed(EventPostTask.INSTANCE, 5000);
        }
    }

    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {
        // The action is not masked, so actions that carry pointer-index bits reach no case and
        // still return true.
        int action = motionEvent.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a rejected press leaves the gesture unconsumed, so no
                // follow-up events arrive for it.
                if (!active) return false;
                else if (App.demoMode) {
                    AppUtils.showToast(getContext(), getContext().getString(R.string
                            .demo_func_unavailable));
                    return false;
                } else if (((CarDetailsFragment)controller).isEngineOn()) {
                    ((CarDetailsFragment)controller).showEngineOnError();
                    return false;
                } else {
                    view.setPressed(true);
                    isHeld = true;
                    Vibrator vibrator = (Vibrator) getContext().getSystemService
                            (Context.VIBRATOR_SERVICE);
                    // Start short vibration effect for commencing press & hold.
                    if (Build.VERSION.SDK_INT >= 26)
                        vibrator.vibrate(VibrationEffect.createOneShot(100, -1));
                    else
                        vibrator.vibrate(100);

                    // The hold lasts 2000 ms, and onTick does nothing, so the 50 ms interval has
                    // no effect.
                    holdTimer = new CountDownTimer(2000, 50) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            // Releasing clears isHeld and cancels the timer. For example, letting
                            // go at 1.5 s does nothing, while holding for the full 2 s sends the
                            // command. The view stays disabled until reset or setHeaterEnabled
                            // enables it again.
                            if (isHeld) {
                                view.setPressed(false);
                                view.setEnabled(false);
                                // The requested state is the opposite of the current one: 1
                                // (start) if the heater is off, 0 (stop) if it is on.
                                commandState = !heaterEnabled ? 1 : 0;

                                setProgress(true);
                                ((CarDetailsFragment) controller).switchHeaterState(!heaterEnabled);
                            }
                            // The long vibration runs whenever the timer finishes, even if isHeld
                            // was cleared.
                            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                            // Longer vibration marking the end of the hold.
                            if (Build.VERSION.SDK_INT >= 26)
                                vibrator.vibrate(VibrationEffect.createOneShot(500, -1));
                            else
                                vibrator.vibrate(500);
                        }
                    }.start();
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            // Any end of the gesture drops the pressed look and stops the pending hold.
            case MotionEvent.ACTION_UP:
                view.setPressed(false);
                if (holdTimer != null)
                    holdTimer.cancel();

                isHeld = false;

                break;

        }

        // Accepted presses and every other action are reported as consumed.
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        // EventBus throws if a subscriber registers twice, so repeated attaches are guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Resetting first cancels the hold timer, so a detached view cannot send a command later.
        reset();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reapplying the current state refreshes the styling, but it also resets any pending command.
     */
    public void setActive(boolean active) {
        this.active = active;

        // Sync UI
        setHeaterEnabled(heaterEnabled);

    }

    public void setCurrentProgressBarValue(double value) {
        // The cast truncates toward zero, so 21.7 shows as 21 and -0.5 becomes 0, which displays
        // as no data. The colour is still computed from the unrounded value.
        temperature = (int)value;

        boolean hasValue = (temperature != NO_TEMPERATURE &&
                temperature != -40d);

        if (!hasValue) {
            valueText.setVisibility(View.GONE);
            noDataText.setVisibility(VISIBLE);
            icon.setColorFilter(disabledColor);
        } else {
            noDataText.setVisibility(View.GONE);
            valueText.setVisibility(View.VISIBLE);
            valueText.setText(getContext().getString(R.string.unit_value_temperature_int,
                    temperature));

            int textColor = !heaterEnabled ? StatsBubble.thresholdColor(value, getContext()) :
                            getContext().getColor(R.color.white);

            valueText.setTextColor(textColor);
            icon.setColorFilter(textColor);

        }


    }
}
