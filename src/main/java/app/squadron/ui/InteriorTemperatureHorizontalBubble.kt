/*
 * Shows an interior temperature reading with an icon, tinted by temperature band. The constructor
 * inflates the layout and finds the three views. setCurrentProgressBarValue then hides the no-data
 * text, shows the formatted value and applies one color to both the icon and the text.
 */
package app.squadron.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.squadron.util.AppUtils
import app.squadron.isuzu.R

class InteriorTemperatureHorizontalBubble : FrameLayout {
    val valueText: TextView
    val noDataText: TextView
    val icon: ImageView

    constructor(context: Context) : super(context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.horizontal_interior_temperature_bubble, this)
        valueText = findViewById(R.id.text)
        noDataText = findViewById(R.id.noDataText)
        icon = findViewById(R.id.icon)
    }

    fun setCurrentProgressBarValue(value: Double) {
        noDataText.visibility = GONE
        valueText.text = context.getString(R.string.unit_value_temperature_str,
                AppUtils.formatDecimal(value, 1, 1))
        valueText.visibility = VISIBLE
        // Bands use inclusive upper bounds: 10 or below, above 10 to 20, above 20 to 30, and
        // anything above 30 keeps this first color. Example: 20.0 takes the second band and 20.1
        // takes the third.
        var colorString = "#B82200"
        if (value <= 10) {
            colorString = "#0075B8"
        } else if (value <= 20) {
            colorString = "#2B9D00"
        } else if (value <= 30) {
            colorString = "#FF7F00"
        }
        val color = Color.parseColor(colorString)
        icon.setColorFilter(color)
        icon.visibility = VISIBLE
        valueText.setTextColor(color)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
