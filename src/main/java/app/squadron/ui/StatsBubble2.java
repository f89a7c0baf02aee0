/*
 * Declares a bubble variant with a four-step percent palette and value text ending in " L". It
 * keeps the same min, max and current fields as StatsBubble. The value setter writes the text,
 * clamps the value, then colors the arc and icon, and getCurrentColor recomputes that color from
 * the stored value.
 */
package app.squadron.ui;

import app.squadron.util.DebugLog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.squadron.isuzu.R;

public class StatsBubble2 extends FrameLayout {

	private ImageView icon;
	private CircleProgressBar progressBar;
	private CircleBackCircle backCircle;
	public double maxValue = 0;
	public double minValue = 0;
	public double currentValue = 0;

	/**
	 * Percent bands: above 75 gives the first color, above 50 the second, above 25 the third, and
	 * anything else the fourth. For example, 60 gives the second and 25 the fourth.
	 */
	public static int colorForPercent(double value) {
		if (value > 75)
			return Color.parseColor("#00B050");
		else if (value > 50)
			return Color.parseColor("#DE7000");
		else if (value > 25)
			return Color.parseColor("#DCB515");
		else
			return Color.parseColor("#B82200");
	}

	public void setActive(boolean value) {
	}


	public void setBubbleIcon(int resId) {
		icon.setImageDrawable(getResources().getDrawable(resId, null));
	}


	/**
	 * The text shows the raw value truncated toward zero before clamping, so 12.9 reads "12 L";
	 * only the stored value and the color use the clamped one.
	 */
	public void setCurrentProgressBarValue(double next) {
		TextView valueText = findViewById(R.id.text);
		valueText.setVisibility(View.VISIBLE);
		valueText.setText(((int) next) + " L");

		next = Math.max(next, minValue);
		this.currentValue = next;
		int color = colorForPercent((next - minValue) / (maxValue - minValue) * 100);
		progressBar.setColor(color);
		icon.setColorFilter(color);
		progressBar.invalidate();
	}

	/**
	 * Derives the color again from currentValue instead of caching it, so it follows later min or
	 * max changes.
	 */
	public int getCurrentColor() {
		return colorForPercent((currentValue - minValue) / (maxValue - minValue) * 100);
	}

	public void setMaxProgressBarValue(double max) {
		DebugLog.logDebug("setMaxProgressBarValue: " + max, getClass());
		this.maxValue = max;
	}

	/**
	 * Moving the current value to the new minimum makes its percent 0, which maps to the fourth
	 * color.
	 */
	public void setMinProgressBarValue(double min) {
		DebugLog.logDebug("setMinProgressBarValue: " + min, getClass());
		this.minValue = min;
		this.currentValue = minValue;
	}

	protected StatsBubble2() {
		super(null);
	}

	public void setBubbleProgressbarThickness(float insetEnd) {
		FrameLayout progressBarFrame = this.findViewById(R.id.bubbleLayout);

		backCircle.insetEnd = insetEnd;
		backCircle.insetStart = 0f;
		backCircle.paint.setStrokeWidth(insetEnd);
		backCircle.invalidate();

		progressBarFrame.addView(backCircle);

	}

	public class CircleBackCircle extends View {
		float insetEnd;
		float insetStart;
		Paint paint;
		Path path;

		public CircleBackCircle(Context context) {
			super(context);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawPath(path, paint);
		}

		public void setColor(int color) {
			paint.setColor(color);
		}
	}

	// Шкала показателя
	public class CircleProgressBar extends View {
		Paint paint;
		Path path;

		public CircleProgressBar(Context context) {
			super(context);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			path.reset();
			canvas.drawPath(path, paint);
		}

		public void setColor(int color) {
			paint.setColor(color);
		}

	}
}
