/*
 * A frame layout that listens for CommandEvent posts on the default EventBus while it is attached
 * to a window and follows one command through them. Events are ignored while sessionId is -1;
 * otherwise the first event with a name and result code -1 sets currentCommandId, and a later
 * event with that same name and result code 2 or 1 calls setMode with true or false. setMode
 * clears the tracked name, command id and session id, so events are ignored again until sessionId
 * receives a new value.
 */
package app.squadron.ui;

import app.squadron.api.CommandEvent;
import app.squadron.util.DebugLog;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ControlButton extends FrameLayout implements View.OnTouchListener, View.OnAttachStateChangeListener
{
    public int commandId;
    public String currentCommandId;
    public int sessionId;
    public boolean pressed;
    public ValueAnimator animator;

    /**
     * Draws an arc whose sweep is currentValue's share of maxValue: max 60 and current 15 give 360
     * / 4 = 90 degrees, starting at angle.
     */
    public class CircleProgressBarPartRed extends View {
        public Paint paint;
        public double maxValue;
        public double currentValue;
        public View target;
        public Path arcPath;
        public int inset;
        public int angle;
        public boolean needsReset;

        protected CircleProgressBarPartRed() {
            super(null);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // arcPath keeps every arc added by earlier draws until needsReset is set; the reset
            // then clears it once.
            if (needsReset) {
                arcPath.reset();
                needsReset = false;
            }
            // The arc's square box is inset by offset on every side of target's height: height 200
            // and inset 40 give offset 40 and a box from 40 to 160.
            int offset = (target.getHeight() - inset) / 4;

            // A currentValue of 0 makes maxValue / 0 infinite, so the sweep works out to 0
            // degrees.
            arcPath.addArc(offset, offset, target.getHeight() - offset, target.getHeight() - offset, angle, (int) (360 / (maxValue / currentValue)));
            canvas.drawPath(arcPath, paint);
        }

        public void setMaxValue(double maxValue) {
            this.maxValue = maxValue;
        }

        public void setCurrentValue(double currentValue) {
            this.currentValue = currentValue;
            invalidate();
        }

        public void setAngle(int angle) {
            this.angle = angle;
            invalidate();
        }

        public void setColor(int color) {
            paint.setColor(color);
        }
    }

    @Subscribe
    public void onEvent(CommandEvent event) {
        if (sessionId == -1) {
            return;
        }

        final String commandName = event.commandId;
        final int commandId = event.tcuCommandId;
        Log.i("TEST", "CommandEvent: " + commandName + " " + commandId +  " currentCommandID: " + currentCommandId);

        if (commandName != null && currentCommandId == null && event.resultCode == -1) {
            currentCommandId = commandName;
        } else if (currentCommandId != null && currentCommandId.equals(commandName)) {
            if (event.resultCode == 2) {
                setMode(true);
            } else if (event.resultCode == 1) {
                setMode(false);
            }
        }
        // The numeric id is adopted only while the button has none (-1).
        if (commandId != -1 && this.commandId == -1) {
            this.commandId = commandId;
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        Log.i("TEST", "onViewDetachedFromWindow");
        setMode(false);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                v.setPressed(true);
                pressed = true;
                throw null;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                v.setPressed(false);

                DebugLog.logDebug("RED UP", this.getClass());
                throw null;
            }
        }
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        Log.i("TEST", "onViewAttachedToWindow");
        // The isRegistered check avoids a second register call, which EventBus rejects for a
        // subscriber already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setMode(boolean enabled) {
        DebugLog.logDebug(enabled + " false", this.getClass());

        currentCommandId = null;
        commandId = -1;
        sessionId = -1;

        if (animator != null) {
            DebugLog.logDebug("STOP valueAnimator", this.getClass());
            animator.cancel();
        }
        throw null;
    }

    protected ControlButton() {
        super(null);
    }
}
