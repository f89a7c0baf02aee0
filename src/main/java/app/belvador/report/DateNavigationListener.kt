/*
 * Turns a tap on one of the history screen's date controls into a change on HistoryFragment,
 * choosing its behaviour from the action constant it was built with. BACK and FORWARD move
 * selectedDate by one day, reset the progress ticks and reload without forcing. CALENDAR opens a
 * date picker limited to the allowed range, and UPDATE forces a reload.
 */
package app.belvador.report

import android.view.View
import app.squadron.App
import app.squadron.isuzu.R
import java.util.Calendar
import java.util.Date

class DateNavigationListener(
    private val action: Int,
    private val screen: HistoryFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            BACK -> {
                // This is the same bound that updateDateControls greys the back arrow for, so a
                // tap at the bound does nothing.
                if (!screen.isAtMinDate()) {
                    val cal = Calendar.getInstance()
                    cal.time = screen.selectedDate
                    cal.add(Calendar.DAY_OF_MONTH, -1)
                    screen.selectedDate = cal.time
                    // In demo mode dayOffset follows the day relative to today, and both
                    // isAtMinDate and the choice of demo asset read it.
                    if (App.demoMode) screen.dayOffset--
                    screen.loadingTicks = 0
                    screen.loadData(false)
                }
            }

            FORWARD -> {
                if (!screen.isToday()) {
                    val cal = Calendar.getInstance()
                    cal.time = screen.selectedDate
                    cal.add(Calendar.DAY_OF_MONTH, 1)
                    screen.selectedDate = cal.time
                    if (App.demoMode) screen.dayOffset++
                    screen.loadingTicks = 0
                    screen.loadData(false)
                }
            }

            CALENDAR -> {
                val cal = Calendar.getInstance()
                cal.time = screen.selectedDate
                CalendarDatePickerDialog(
                    screen,
                    cal,
                    screen.requireContext(),
                    R.style.DatePickerDialogCustom,
                    null,
                    cal[Calendar.YEAR],
                    cal[Calendar.MONTH],
                    cal[Calendar.DAY_OF_MONTH]
                ).apply {
                    datePicker.maxDate = Date().time
                    if (screen.demoMode) {
                        // Demo mode allows only the last 24 hours, that is 86,400,000 ms before
                        // now.
                        datePicker.minDate = System.currentTimeMillis() - 24 * 3600 * 1000
                    } else screen.minDate?.let {
                        datePicker.minDate = it.time
                    }
                }.show()
            }

            UPDATE -> {
                // Forced, so the cached history, score and fuel for the day are skipped and
                // fetched again.
                screen.loadData(true)
            }
        }
    }

    companion object {
        const val BACK = 0
        const val FORWARD = 1
        const val CALENDAR = 2
        const val UPDATE = 3
    }
}
