/*
 * Writes a picked date into the given TextView as dd.MM.yyyy in the default locale. Calendar.MONTH
 * is zero-based, so month 0 with day 5 prints as 05.01. A null view throws at the assignment.
 */
package app.squadron.profile.callbacks

import android.widget.TextView
import app.squadron.handlers.DatePickerFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DatePickedTextUpdater(val textView: TextView?) : DatePickerFragment.DateChosenCallback {

    override fun onDateChosen(year: Int, month: Int, day: Int) {
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DAY_OF_MONTH, day)
        val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        textView!!.text = dateFormat.format(cal.time)
    }
}
