/*
 * Shows a voltage reading from the horizontal_voltage_bubble layout, either as a formatted value
 * with its unit and a tinted icon, or as a no-data text when the value is 0.
 * setCurrentProgressBarValue stores the value that setColor later checks.
 */
package app.squadron.ui;

import app.squadron.util.AppUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.squadron.isuzu.R;

@SuppressLint("ViewConstructor")
public class VoltageHorizontalBubble extends FrameLayout {
	public ImageView icon;

	public TextView valueText;

	public TextView noDataText;

	public double voltage = 0;

	public VoltageHorizontalBubble(Context context) {
		super(context);

		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.horizontal_voltage_bubble, this);

		valueText = findViewById(R.id.text);
		noDataText = findViewById(R.id.noDataText);
		icon = findViewById(R.id.icon);
	}

	/**
	 * Ignored while voltage is 0, so the disabled icon tint from the no-data state is kept; call
	 * it after setting the value.
	 */
	public void setColor(int color) {
		if (voltage != 0) {
			icon.setColorFilter(color);
			valueText.setTextColor(color);
		}
	}

	public void setCurrentProgressBarValue(double next) {

		voltage = next;

		int disableColor = AppUtils.getThemeValue(getContext(), R.attr.disabled_color);

		// Exactly 0 means no data: the value text is swapped for noDataText and the icon takes the
		// theme's disabled color.
		if (next == 0) {
			valueText.setVisibility(GONE);
			noDataText.setVisibility(VISIBLE);
			icon.setColorFilter(disableColor);
		} else {
			noDataText.setVisibility(GONE);
			valueText.setVisibility(VISIBLE);
			// Formats one decimal digit through formatDecimal and adds the unit string; the icon
			// gets the voltage_color resource while the text keeps its color.
			valueText.setText(AppUtils.formatDecimal(next, 1, 1)
					+ " " + getResources().getString(R.string.unit_voltage));
			icon.setColorFilter(getContext().getColor(R.color.voltage_color));
		}

	}

}
