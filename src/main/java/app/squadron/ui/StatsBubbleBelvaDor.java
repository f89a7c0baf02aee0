/*
 * Draws a driving-style score gauge from the stat_bubble_driving_style layout: a header, a score
 * text, a loading spinner, and the same background circle and progress arc as StatsBubble, with
 * the arc starting at the top. setCurrentProgressBarValue writes the score and turns it into a
 * percent of the min–max span. It then blends two neighboring gaugeColors entries into one color
 * for the arc and text, and hides the spinner. The rings appear only after setRingThickness or
 * setBubbleProgressbarThickness attaches them, and showNoData reuses the value path with a -1
 * sentinel before swapping in a no-data message.
 */
package app.squadron.ui;

import app.squadron.util.DebugLog;
import app.squadron.util.AppUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.squadron.isuzu.R;

@SuppressLint("ViewConstructor")
public class StatsBubbleBelvaDor extends FrameLayout {

	public CircleProgressBar progressBar;
	public CircleBackCircle backCircle;
	/**
	 * Defaults to a 0–100 range, so the arc can draw before any setter runs.
	 */
	public double maxValue = 100;
	public double minValue = 0;
	public double currentValue = 0;
	/**
	 * Ordered from worst to best score, and the blend in setCurrentProgressBarValue depends on
	 * this order.
	 */
	public static int gaugeColors[] = {
			Color.parseColor("#B82200"), // плохо
			Color.parseColor("#DCB515"), // удовл
			Color.parseColor("#B0DE00"), // хорошо
			Color.parseColor("#2B9D00")  // отлично
	};

	public StatsBubbleBelvaDor(
			final Context context,
			int sizeInDp,
			int scoreFontSize,
			int headerFontSize
	) {
		super(context);

		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.stat_bubble_driving_style, this);

		// The frame is made a centered square of sizeInDp converted to pixels, which the
		// background circle's center math needs.
		FrameLayout progressBarFrame = this.findViewById(R.id.bubbleLayout);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				new FrameLayout.LayoutParams(AppUtils.dpToPx(context, sizeInDp), AppUtils.dpToPx(context, sizeInDp)));
		params.gravity = Gravity.CENTER;
		progressBarFrame.setLayoutParams(params);
		progressBar = new CircleProgressBar(progressBarFrame);
		backCircle = new CircleBackCircle(progressBarFrame);
		// The background circle stays hidden unless the needUAZ flag is set, until the first value
		// shows it.
		if (!getResources().getBoolean(R.bool.needUAZ)) {
			backCircle.setVisibility(INVISIBLE);
		}
		((TextView) findViewById(R.id.text)).setTextSize(scoreFontSize);
		final ProgressBar loader = findViewById(R.id.loader);
		ViewGroup.LayoutParams loaderParams = loader.getLayoutParams();
		// The spinner is sized in pixels to the score font size plus 12; for example, 24 gives 36.
		loaderParams.width = loaderParams.height = scoreFontSize + 12;
		loader.setLayoutParams(loaderParams);
		((TextView) findViewById(R.id.textHeader)).setTextSize(headerFontSize);
		progressBarFrame.findViewById(R.id.text).setVisibility(View.GONE);

	}

	public void setActive(boolean value) {
	}

	public void setBubbleText(String text) {
	}

	public void setHeaderText(String text) {
		TextView headerTextView = findViewById(R.id.textHeader);
		headerTextView.setText(text);
	}

	/**
	 * While loading, the score text is INVISIBLE so it keeps its space, and the spinner shows;
	 * otherwise the spinner is GONE.
	 */
	public void setLoading(Boolean isLoading) {
		TextView bubbleTextView = findViewById(R.id.text);
		ProgressBar bubbleLoader = findViewById(R.id.loader);
		bubbleTextView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
		bubbleLoader.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	/**
	 * Attaches both rings, with the background stroked at insetEnd and the arc at insetStart; as
	 * with any addView, each ring can be attached only once.
	 */
	public void setRingThickness(float insetEnd, float insetStart) {
		FrameLayout progressBarFrame = this.findViewById(R.id.bubbleLayout);

		backCircle.insetEnd = insetEnd;
		backCircle.insetStart = insetStart;
		backCircle.paint.setStrokeWidth(insetEnd);
		progressBarFrame.addView(backCircle);

		progressBar.insetEnd = insetEnd;
		progressBar.insetStart = insetStart;
		progressBar.paint.setStrokeWidth(insetStart);

		progressBarFrame.addView(progressBar);
	}

	/**
	 * Attaches only the background ring; this method does not add the arc to the frame.
	 */
	public void setBubbleProgressbarThickness(float insetEnd) {
		FrameLayout progressBarFrame = this.findViewById(R.id.bubbleLayout);

		backCircle.insetEnd = insetEnd;
		backCircle.insetStart = 0f;
		backCircle.paint.setStrokeWidth(insetEnd);
		progressBarFrame.addView(backCircle);
	}

	/**
	 * The first value update shows the background circle and then sets this to false.
	 */
	public boolean firstUpdate = true;

	public void setMaxProgressBarValue(double max) {
		DebugLog.logDebug("setMaxProgressBarValue: " + max, getClass());
		maxValue = max;
	}

	public void setMinProgressBarValue(double min) {
		DebugLog.logDebug("setMinProgressBarValue: " + min, getClass());
		minValue = min;
		currentValue = minValue;
	}

	/**
	 * -1 is the no-data sentinel: the text shows "-" and the value counts as 0 before it is
	 * clamped to minValue. Other values show truncated, so 87.6 shows as "87".
	 */
	public void setCurrentProgressBarValue(double next) {
		if (firstUpdate) {
			backCircle.setVisibility(VISIBLE);
			firstUpdate = false;
		}

		int colorFrom, colorTo;

		TextView bubbleTextView = findViewById(R.id.text);
		bubbleTextView.setText(next == -1 ? "-" : String.valueOf(((int)  next)));
		bubbleTextView.setVisibility(View.VISIBLE);
		next = Math.max(next == -1 ? 0 : next, minValue);
		currentValue = next;

		String colorPattern = "#%02x%02x%02x";
		// Splits the percent into bands at 31 and 62 and rescales it to 0–100 inside its band. For
		// example, 81 becomes (81 - 62) / 38 * 100 = 50, between the best two colors, and 40
		// becomes about 29, between the middle two.
		double fPercentage = (next - minValue) / (maxValue - minValue) * 100;
		if (fPercentage > 62) {
			colorFrom = gaugeColors[3];
			colorTo = gaugeColors[2];
			fPercentage = 100 * (fPercentage - 62) / 38;
		} else if (fPercentage > 31) {
			colorFrom = gaugeColors[2];
			colorTo = gaugeColors[1];
			fPercentage = 100 * (fPercentage - 31) / 31;
		} else if (fPercentage > 0) {
			colorFrom = gaugeColors[1];
			colorTo = gaugeColors[0];
			fPercentage = 100 * fPercentage / 31;
		} else {

			// A percent of 0 or less gets a fixed color, stops loading and returns before any
			// blending; this includes the -1 sentinel when the minimum is 0.
			int color = Color.parseColor("#424242");
			progressBar.setColor(color);
			bubbleTextView.setTextColor(color);
			setLoading(false);
			progressBar.invalidate();

			return;
		}

		// Capping at 1 keeps scores above max at the band's upper color. For example, a 150
		// percent score rescales to about 232 and is capped to pure entry 3.
		fPercentage = Math.min(fPercentage / 100, 1.0);
		double fPrec = 1.0 - fPercentage;

		// Each channel is a weighted mix in which the upper color is weighted by the in-band
		// fraction, so 0.5 gives the midpoint. The mix stays within 0–255, so each channel formats
		// as two hex digits for parseColor.
		int red = (int) Math.abs((Color.red(colorFrom) * fPercentage) + (Color.red(colorTo) * fPrec));
		int green = (int) Math.abs((Color.green(colorFrom) * fPercentage) + (Color.green(colorTo) * fPrec));
		int blue = (int) Math.abs((Color.blue(colorFrom) * fPercentage) + (Color.blue(colorTo) * fPrec));
		int color = Color.parseColor(String.format(colorPattern, red, green, blue));

		progressBar.setColor(color);
		bubbleTextView.setTextColor(color);
		setLoading(false);
		progressBar.invalidate();

	}

	/**
	 * Runs the sentinel path to set the color and text, then replaces the "-" with the no-data
	 * string.
	 */
	public void showNoData() {
		setCurrentProgressBarValue(-1);
		TextView bubbleTextView = findViewById(R.id.text);
		bubbleTextView.setText(getContext().getString(R.string.history_driving_style_no_data));
		setLoading(false);
	}

	//Шкала фона
	public class CircleBackCircle extends View {
		public View anchorView;
		public float insetEnd;
		public float insetStart;
		public Paint paint;
		public Path path;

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

			// The radius is half the anchor width minus the larger inset, and the center is half
			// the width on both axes.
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

			path.reset();

			// Uses the same box as StatsBubble's arc but starts at -90 degrees, the top. With a
			// 0–100 range, a value of 25 sweeps 90 degrees, and a value at the minimum sweeps 0
			// because the division goes to infinity.
			int radius = (int) Math.max(insetEnd, insetStart);
			path.addArc(radius,
					radius,
					anchorView.getWidth() - radius,
					anchorView.getHeight() - radius,
					-90,
					(int) (360 / ((maxValue - minValue) / (currentValue - minValue))));

			canvas.drawPath(path, paint);
		}

		public void setColor(int color) {
			paint.setColor(color);
		}
	}
}
