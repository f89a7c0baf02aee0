/*
 * Formats a picked year, month and day as dd.MM.yyyy into the given TextView.
 */
package app.squadron.handlers

import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DatePickedConsumer(private val dateView: TextView):DatePickerFragment.DateChosenCallback{
    override fun onDateChosen(year: Int, month: Int, day: Int) {
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, year)
        // Calendar.MONTH counts from 0, so a month of 0 is shown as 01.
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DAY_OF_MONTH, day)
        val format = SimpleDateFormat("dd.MM.yyyy",Locale.getDefault())
        dateView.text = format.format(cal.time)
    }
}
