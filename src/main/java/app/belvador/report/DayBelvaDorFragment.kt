/*
 * Shows one day's driving-style marks: five event counts as coloured numbers and an overall mark
 * in a ring bubble. Data can arrive before or after the view exists. setMarks and showNoData store
 * their state and draw it at once only when a view is present, and onViewCreated replays stored
 * marks, or the no-data bubble when hasPendingMarks is set. The bubble is built in onCreateView,
 * so onViewCreated and the binding methods rely on that call order.
 */
package app.belvador.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import app.squadron.isuzu.R
import app.squadron.ui.StatsBubbleBelvaDor
import app.squadron.ui.history.models.DayBelvaDor
import app.squadron.util.AppUtils

class DayBelvaDorFragment : Fragment() {
    private var marks: DayBelvaDor? = null
    /**
     * Read by onViewCreated to show the no-data bubble when no marks are stored; every setter in
     * this class clears it.
     */
    var hasPendingMarks = false
    lateinit var drivingBubble: StatsBubbleBelvaDor

    /**
     * Forgets stored marks before a new day is loaded; a created view goes back to its loading
     * state.
     */
    fun reset() {
        hasPendingMarks = false
        marks = null
        if (view != null) drivingBubble.setLoading(true)
    }
    fun showNoData() {
        hasPendingMarks = false
        marks = null
        // The stored state is cleared before this check, so a view created later shows the loading
        // bubble rather than old marks.
        if (view == null) return
        drivingBubble.showNoData()

        val noData: String = getString(R.string.history_driving_style_no_data)

        val colorGray = resources.getColor(R.color.SOLLERS_gray, context?.getTheme())


        (requireView().findViewById<TextView>(R.id.starts_value))
            .setText(noData)
        (requireView().findViewById<TextView>(R.id.starts_value))
            .setTextColor(colorGray)

        (requireView().findViewById<TextView>(R.id.speeding_value))
            .setText(noData)
        (requireView().findViewById<TextView>(R.id.speeding_value)).setTextColor(colorGray)

        (requireView().findViewById<TextView>(R.id.stops_value))
            .setText(noData)
        (requireView().findViewById<TextView>(R.id.stops_value))
            .setTextColor(colorGray)

        (requireView().findViewById<TextView>(R.id.turns_value)).setText(noData)
        (requireView().findViewById<TextView>(R.id.turns_value))
            .setTextColor(colorGray)

        (requireView().findViewById<TextView>(R.id.obstacle_value)).setText(noData)
        (requireView().findViewById<TextView>(R.id.obstacle_value))
            .setTextColor(colorGray)
    }

    private fun setMetricValue(view: TextView, value: Int) {
        view.text = value.toString()
        // Any positive count is shown in red and zero or less in green. For example, 2 sharp turns
        // reads a red 2 and 0 reads a green 0.
        val textColorResId: Int = if (value > 0) R.color.SOLLERS_red else R.color.SOLLERS_green

        val color = resources.getColor(textColorResId, context?.getTheme())

        view.setTextColor(color)
    }

    fun setMarks(marks: DayBelvaDor) {
        hasPendingMarks = false
        this.marks = marks
        // Without a view, the marks wait in the field until onViewCreated binds them.
        if (view != null) bindMarks(marks)
    }

    private fun bindMarks(marks: DayBelvaDor) {
        setMetricValue(
            (requireView().findViewById<TextView>(R.id.starts_value)),
            marks.wrongStarts
        )

        setMetricValue(
            (requireView().findViewById<TextView>(R.id.speeding_value)),
            marks.aggressiveAccelerations
        )

        setMetricValue(
            (requireView().findViewById<TextView>(R.id.stops_value)),
            marks.aggressiveBraking
        )

        setMetricValue((requireView().findViewById<TextView>(R.id.turns_value)), marks.sharpTurns)
        setMetricValue(
            (requireView().findViewById<TextView>(R.id.obstacle_value)),
            marks.passingObstacles
        )
        // The overall mark fills the ring against the maximum of 100 set in onCreateView, and then
        // the loading state is lifted.
        drivingBubble.setCurrentProgressBarValue(marks.mark.toDouble())
        drivingBubble.setLoading(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val thickness = AppUtils.dpToPx(context, 3f).toFloat()
        // The bubble is built in code and kept in drivingBubble so that later calls can update it.
        // onViewCreated attaches it to bubble_cont.
        val bubble = StatsBubbleBelvaDor(context, 80, 18, 12)
        AppUtils.getThemeValue(bubble.context, R.attr.bubbleFuelColor)
        val backColor = AppUtils.getThemeValue(bubble.context, R.attr.disabled_color)

        bubble.backCircle.setColor(backColor)
        bubble.setMaxProgressBarValue(100.0)
        bubble.setRingThickness(thickness, thickness)
        bubble.setCurrentProgressBarValue(-1.0)
        bubble.setHeaderText(getString(R.string.history_bubble_driving_style))
        drivingBubble = bubble
        return inflater.inflate(R.layout.fragment_history_item_driving_style, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        drivingBubble.setLoading(true)
        val container: FrameLayout = requireView().findViewById(R.id.bubble_cont)
        container.addView(drivingBubble)
        // Stored marks win over the pending flag. With neither, the bubble stays in the loading
        // state set above.
        if (marks != null) bindMarks(marks!!) else if (hasPendingMarks) drivingBubble.showNoData()
    }
}
