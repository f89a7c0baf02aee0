/*
 * Builds a round stats bubble from the stat_bubble layout. It holds an icon, main and secondary
 * text, an optional fuel-rate line, and two custom rings drawn in the bubbleLayout frame: a full
 * background circle and a progress arc. The rings are created in the constructor but only attached
 * by setRingThickness or setBubbleProgressbarThickness. Callers set the range with
 * setMinProgressBarValue and setMaxProgressBarValue, then push values through
 * setCurrentProgressBarValue. That method clamps the value, picks a color from one of three static
 * scales and repaints the arc, whose sweep reads the shared min, max and current fields.
 */
package app.squadron.ui;

import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.database.AssetReader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.squadron.isuzu.R;

@SuppressLint("ViewConstructor")
public class StatsBubble extends FrameLayout {
    public static int defaultSize = 12;
    public Context context;
    public ImageView icon;
    public CircleProgressBar progressBar;
    public CircleBackCircle backCircle;
    /**
     * A maxValue of 0 keeps the arc from drawing at all until a range is set, because
     * CircleProgressBar.onDraw returns early on it.
     */
    public double maxValue = 0;
    public double minValue = 0;
    public double currentValue = 0;
    public boolean active = true;
    /**
     * When true, the normalized percent is flipped to 100 minus itself before a status color is
     * picked, so high values get the low-end colors.
     */
    public boolean inverted = false;
    /**
     * Selects lowRangeColor on the raw value; it is checked before useThresholdColors, so it wins
     * if both are set.
     */
    public boolean useRangeColors = false;
    public boolean useThresholdColors = false;
    /**
     * 0 means no icon tint was supplied; the first value update applies it only when it is
     * nonzero.
     */
    public int iconColor = 0;
    /**
     * Tint that setBubbleIcon reapplies to a new image; 0 means unset.
     */
    public int ringColor = 0;
    /**
     * Last color chosen by setCurrentProgressBarValue for the arc and icon.
     */
    public int currentColor;

    /**
     * Attaches both rings to the bubbleLayout frame: the background circle strokes at insetEnd and
     * the arc at insetStart, and each ring's radius shrinks by the larger of the two. Each ring
     * can be added only once, since addView rejects a view that already has a parent, so this and
     * setBubbleProgressbarThickness are alternatives.
     */
    public void setRingThickness(float insetEnd, float insetStart){
        FrameLayout progressBarFrame = this.findViewById(R.id.bubbleLayout);

        backCircle.insetEnd = insetEnd;
        backCircle.insetStart = insetStart;
        backCircle.paint.setStrokeWidth(insetEnd);
        backCircle.invalidate();
        progressBarFrame.addView(backCircle);

        progressBar.insetEnd = insetEnd;
        progressBar.insetStart = insetStart;
        progressBar.paint.setStrokeWidth(insetStart);

        progressBarFrame.addView(progressBar);
    }

    /**
     * Only the background ring gets a width here; the arc keeps its default paint and zero insets,
     * so its box is the full frame. The arc is made visible and attached along with the circle.
     */
    public void setBubbleProgressbarThickness(float insetEnd) {
        FrameLayout progressBarFrame = this.findViewById(R.id.bubbleLayout);

        backCircle.insetEnd = insetEnd;
        backCircle.insetStart = 0f;
        backCircle.paint.setStrokeWidth(insetEnd);
        backCircle.invalidate();
        progressBarFrame.addView(backCircle);

        progressBar.setVisibility(VISIBLE);
        progressBarFrame.addView(progressBar);
    }

    /**
     * The rings are built against the bubbleLayout frame, which they use for sizing, but they are
     * not added here; nothing draws them until a thickness method runs.
     */
    public StatsBubble(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stat_bubble, this);
        FrameLayout progressBarFrame = this.findViewById(R.id.bubbleLayout);
        progressBar = new CircleProgressBar(progressBarFrame);
        backCircle = new CircleBackCircle(progressBarFrame);
        // Outside the alternative theme the background circle stays hidden until the first value
        // update shows it.
        if(!AssetReader.isAlternativeTheme(context)) {
            backCircle.setVisibility(INVISIBLE);
        }
        // The main text starts hidden, and setBubbleText reveals it.
        progressBarFrame.findViewById(R.id.text).setVisibility(View.GONE);
        icon = findViewById(R.id.icon);

    }

    /**
     * Maps a 0–100 percent to the theme's status palette. Above 80 gives the first entry, above 60
     * the second and above 40 the third; anything else, 40 included, gives the last. For example,
     * 70 picks the second entry and 30 the last.
     */
    public static int statusColor(double value, Context ctx) {
        String statusColors[] = AssetReader.isAlternativeTheme(ctx) ?
                new String[]{"#00B050", "#98BB5A", "#DCB515", "#DE7000", "#B82200"} :
                new String[]{"#2B9D00", "#8DAF0F", "#DCB515", "#DE7000", "#B82200"};
        DebugLog.logDebug("returnStatusColor  " + value, AppUtils.class);
        if (value > 80)
            return Color.parseColor(statusColors[0]);
        else if (value > 60)
            return Color.parseColor(statusColors[1]);
        else if (value > 40)
            return Color.parseColor(statusColors[2]);
        else if (value > 42)
            return Color.parseColor(statusColors[3]);
        else
            return Color.parseColor(statusColors[4]);
    }

    /**
     * Bands the raw value, not a percent. A value over 12.2 and under 14.8 gives the first entry,
     * over 11.9 up to 12.2 the second, and both 14.8 or more and 11.9 or less give the third. For
     * example, 13.0 gives the first, 12.0 the second and 15.0 the third.
     */
    public static int lowRangeColor(double value, Context ctx) {
        String lowRangeColors[] = AssetReader.isAlternativeTheme(ctx) ?
                new String[]{"#00B050", "#DCB515", "#B82200"} :
                new String[]{"#2B9D00", "#DCB515", "#B82200"};

        if (value >= 14.8)
            return Color.parseColor(lowRangeColors[2]);
        else if (value > 12.2)
            return Color.parseColor(lowRangeColors[0]);
        else if (value > 11.9)
            return Color.parseColor(lowRangeColors[1]);
        else
            return Color.parseColor(lowRangeColors[2]);
    }

    /**
     * Also works on the raw value. 120 and up gives entry 2, 105 to under 120 entry 1, 85 to under
     * 105 entry 0, and below 85 entry 3. For example, 100 gives entry 0 and 60 gives entry 3.
     */
    public static int thresholdColor(double value, Context ctx) {
        String thresholdColors[] = AssetReader.isAlternativeTheme(ctx) ?
                new String[]{"#00B050", "#DE7000", "#B82200", "#0075B8"} :
                new String[]{"#2B9D00", "#DE7000", "#B82200", "#0075B8"};

        if (value >= 120)
            return Color.parseColor(thresholdColors[2]);
        else if (value >= 105)
            return Color.parseColor(thresholdColors[1]);
        else if (value >= 85)
            return Color.parseColor(thresholdColors[0]);
        else
            return Color.parseColor(thresholdColors[3]);
    }

    /**
     * Sets the icon tint and the background ring color together; the next value update overwrites
     * the icon tint with its computed color.
     */
    public void setColors(int iconColor, int color) {
        this.iconColor = iconColor;
        ringColor = color;
        icon.setColorFilter(iconColor);
        backCircle.setColor(color);
    }

    public void setActive(boolean value) {
        active = value;
    }

    /**
     * When a ring color has been set, that color, not iconColor, is applied as the new image's
     * tint.
     */
    public void setBubbleIcon(int resId) {
        icon.setImageDrawable(getResources().getDrawable(resId, null));
        // сохраняем цвет иконки, установленный при создании жмевика
        if (ringColor != 0) {
            icon.setColorFilter(ringColor);
        }
    }

    /**
     * An empty string hides the secondary line; the first value update calls this with an empty
     * string to hide it.
     */
    public void setBubbleSecondaryText(String text) {
        TextView valueText = findViewById(R.id.textSecondary);
        if (text.equals("")) {
            valueText.setVisibility(View.GONE);
        } else {
            valueText.setVisibility(View.VISIBLE);
            valueText.setText(text);
        }
    }

    public void setBubbleSecondaryTextColor(int color) {
        TextView valueText = findViewById(R.id.textSecondary);
        valueText.setTextColor(color);
    }


    /**
     * Hides the secondary line and shows the rate rounded to a whole number through the
     * unit_value_distance string, then reveals the divider. For example, 7.6 shows as 8.
     */
    public void setFuelRate(double rate) {
        TextView valueText = findViewById(R.id.textSecondary);
        View divider = findViewById(R.id.fuelRateDivider);
        TextView fuelRate = findViewById(R.id.fuelRate);
        valueText.setVisibility(View.GONE);
        fuelRate.setText(context.getString(R.string.unit_value_distance, Math.round(rate)));
        fuelRate.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
    }

    public void setBubbleText(String text) {
        TextView valueText = findViewById(R.id.text);
        valueText.setVisibility(View.VISIBLE);
        valueText.setText(text);
    }

    /**
     * Colors the fuel-rate line as well, so it matches the main value.
     */
    public void setBubbleTextColor(int color) {
        TextView valueText = findViewById(R.id.text);
        TextView fuelRate = findViewById(R.id.fuelRate);
        valueText.setTextColor(color);
        fuelRate.setTextColor(color);
    }

    /**
     * Only the first call applies the stored icon tint, shows the background circle and hides the
     * secondary text. On every call, values below minValue are clamped to it before they are
     * stored.
     */
    public void setCurrentProgressBarValue(double next) {

        if (firstUpdate) {
            if (iconColor != 0) {
                icon.setColorFilter(iconColor);
            }
            backCircle.setVisibility(VISIBLE);
            setBubbleSecondaryText("");
            firstUpdate = false;
        }
        int color;
        next = Math.max(next, minValue);
        this.currentValue = next;

        // Scales are tried in order: range colors, then threshold colors, else a percent of the
        // min–max span. For example, min 0, max 200 and value 150 give 75, the second status
        // entry, or 25 and the last entry when inverted.
        if (useRangeColors)
            color = lowRangeColor(next, context);
        else if (useThresholdColors)
            color = thresholdColor(next, context);
        else {
            double normalizedValue = (next - minValue) / (maxValue - minValue) * 100;
            color = statusColor(inverted ? 100 - normalizedValue : normalizedValue, context);
        }
        // The computed color replaces any earlier icon tint, and invalidate makes the arc redraw
        // with the new currentValue.
        progressBar.setColor(color);
        icon.setColorFilter(color);
        currentColor = color;
        progressBar.invalidate();
    }


    /**
     * True until the first value is set; setMaxProgressBarValue uses it to recolor only once a
     * value is showing.
     */
    public boolean firstUpdate = true;

    /**
     * After the first value, a new max recomputes the color and arc for the stored value; before
     * that, the max is only stored.
     */
    public void setMaxProgressBarValue(double max) {
        DebugLog.logDebug("setMaxProgressBarValue: " + max, getClass());
        maxValue = max;
        if (!firstUpdate) setCurrentProgressBarValue(currentValue);
    }

    /**
     * Resets currentValue to the new minimum without redrawing, so the next draw shows a zero
     * sweep.
     */
    public void setMinProgressBarValue(double min) {
        DebugLog.logDebug("setMinProgressBarValue: " + min, getClass());
        minValue = min;
        currentValue = minValue;
    }


    //Шкала фона
    public class CircleBackCircle extends View {
        public View anchorView;
        public float insetEnd;
        public float insetStart;
        public Paint paint;
        public Path path;

        /**
         * Uses a stroke-only, round-capped paint; the width comes later from the thickness methods
         * and the color from setColor.
         */
        public CircleBackCircle(View anchorView) {
            super(anchorView.getContext());
            this.anchorView = anchorView;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            path = new Path();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The radius is half the anchor's width minus the larger inset, which keeps the stroke
            // inside. For example, width 100 with insets 8 and 4 gives 42. The center uses the
            // width for both axes, so the anchor is expected to be square.
            int radius = anchorView.getWidth() / 2 - (int) Math.max(insetEnd, insetStart);
            path.addCircle(anchorView.getWidth() / 2,
                    anchorView.getWidth() / 2,
                    radius,
                    Path.Direction.CCW);

            canvas.drawPath(path, paint);

        }

        public void setColor(int color) {
            paint.setColor(color);
        }

    }

    // Шкала покзателя
    public class CircleProgressBar extends View {
        public View anchorView;
        public float insetEnd;
        public float insetStart;
        public Paint paint;
        public Path path;

        public CircleProgressBar(View anchorView) {
            super(anchorView.getContext());
            this.anchorView = anchorView;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            path = new Path();
        }


        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // A maxValue of 0 is the unset default, and no arc is drawn until a max is given.
            if (maxValue == 0)
                return;

            // The path is cleared and rebuilt from the current range on each draw.
            path.reset();

            // The arc's box is the anchor inset on every side by the larger inset, and it starts
            // at 90 degrees, the bottom, since canvas angles run clockwise from three o'clock. The
            // sweep is 360 divided by span over progress: min 0, max 200 and current 50 give 360/4
            // = 90 degrees. A current value equal to min divides by zero into infinity, which
            // gives a sweep of 0.
            int radius = (int) Math.max(insetEnd, insetStart);
            path.addArc(radius,
                    radius,
                    anchorView.getWidth() - radius,
                    anchorView.getHeight() - radius,
                    90,
                    (int) (360 / ((maxValue - minValue) / (currentValue - minValue))));

            canvas.drawPath(path, paint);
        }

        public void setColor(int color) {
            paint.setColor(color);
        }

    }
}
