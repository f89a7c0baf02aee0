/*
 * Formats a chosen year, zero-based month and day as dd.MM.yyyy using the default locale and
 * writes it to the TextView. For example, month 11 prints as 12. A null view throws.
 */
package app.squadron.profile.callbacks

import android.widget.TextView
import app.squadron.handlers.DatePickerFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateSelectionTextUpdater(val textView: TextView?) : DatePickerFragment.DateChosenCallback {

    override fun onDateChosen(year: Int, month: Int, day: Int) {
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DAY_OF_MONTH, day)
        val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        textView!!.text = dateFormat.format(cal.time)
    }
}
