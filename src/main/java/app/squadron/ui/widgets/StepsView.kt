/*
 * Draws a row of equal-width marks and keeps the current step, so rebuilding the row restores the
 * highlight.
 */
package app.squadron.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * The row of step marks above PollsScreen's forms: one mark per form ([setCount]); the marks up to
 * the current form ([setStep]) are shown selected.
 */
class StepsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var step = 0

    init {
        orientation = HORIZONTAL
    }

    fun setCount(count: Int) {
        removeAllViews()
        repeat(count) {
            // Each mark is 4 dp high, truncated to whole pixels, so density 2.625 gives 10 px.
            // Width 0 with weight 1 shares the row's width equally.
            addView(View(context), LayoutParams(0, (4 * resources.displayMetrics.density).toInt(), 1f))
        }
        // Reapplies the stored step to the new marks, so setStep may be called before setCount.
        setStep(step)
    }

    fun setStep(step: Int) {
        this.step = step
        for (i in 0 until childCount) {
            // A count of 5 with step 2 selects marks 0, 1 and 2, and a step of -1 selects none.
            getChildAt(i).isSelected = i <= step
            // toInt() is needed because 0xFF000000 is beyond Int range and is therefore a Long in
            // Kotlin.
            getChildAt(i).setBackgroundColor(if (i <= step) 0xFF000000.toInt() else 0x33000000)
        }
    }
}
