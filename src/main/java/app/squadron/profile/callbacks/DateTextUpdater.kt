/*
 * Sets the TextView to the chosen date in dd.MM.yyyy form in the default locale. The month
 * argument is zero-based, so 0 becomes 01 in the text, and a null view throws.
 */
package app.squadron.profile.callbacks

import android.widget.TextView
import app.squadron.handlers.DatePickerFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateTextUpdater(val textView: TextView?) : DatePickerFragment.DateChosenCallback {

    override fun onDateChosen(year: Int, month: Int, day: Int) {
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DAY_OF_MONTH, day)
        val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        textView!!.text = dateFormat.format(cal.time)
    }
}
