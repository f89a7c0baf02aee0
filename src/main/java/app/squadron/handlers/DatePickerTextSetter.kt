package app.squadron.handlers

import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DatePickerTextSetter(
    val textView: TextView
) : DatePickerFragment.DateChosenCallback {

    /**
     * Month is zero-based as Calendar expects; for example 2024, 0, 5 is shown as 05.01.2024.
     */
    override fun onDateChosen(year: Int, month: Int, dayOfMonth: Int) {
        // Create a Calendar instance
        val calendar = Calendar.getInstance()

        // Set the chosen date in the Calendar
        calendar[Calendar.YEAR] = year
        // Time of day stays at the current time, which the dd.MM.yyyy pattern does not show.
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = dayOfMonth

        // Create a SimpleDateFormat to format the date
        val dateFormat =
            SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

        // Format the chosen date and set the formatted string to the TextView
        textView.text = dateFormat.format(calendar.time)
    }
}
