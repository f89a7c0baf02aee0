/*
 * Shows a date picker that, as soon as the user changes the day, stores the date on the
 * HistoryFragment controller, resets its loading tick count, reloads data and closes itself.
 */
package app.belvador.report

import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker

import java.util.Calendar

internal class CalendarDatePickerDialog(private val controller: HistoryFragment, calendar: Calendar?, context: Context?, themeResId: Int, listener: DatePickerDialog.OnDateSetListener?, year: Int, month: Int, dayOfMonth: Int) :
    DatePickerDialog(context, themeResId, null, year, month, dayOfMonth) {
    override fun onDateChanged(view: DatePicker, year: Int, month: Int, day: Int) {
        // Only the date fields are set, so the hour and minutes stay at the current time.
        val c = Calendar.getInstance()
        c[Calendar.YEAR] = year
        c[Calendar.MONTH] = month
        c[Calendar.DAY_OF_MONTH] = day
        controller.selectedDate = c.time
        controller.loadingTicks = 0
        controller.loadData(false)
        dismiss()
    }

}
