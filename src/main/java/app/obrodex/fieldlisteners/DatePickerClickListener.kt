/*
 * Opens a date picker for the field while editing is allowed. If the field already holds text,
 * that text is parsed as day.month.year and passed as a calendar. The constructor's year, month
 * and day are handed to the picker as well.
 */
package app.obrodex.fieldlisteners

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.squadron.handlers.DatePickerFragment
import app.squadron.ui.obrodex.widgets.ObroDexField
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DatePickerClickListener(private val field: ObroDexField, private val year: Int,
                              private val month: Int, private val day: Int) : View.OnClickListener {

    override fun onClick(view: View?) {

        if (!field.editDone) {
            (field.context as? FragmentActivity)?.let { activity ->
                val fragmentManager = activity.supportFragmentManager
                val date: Date?
                var calendar: Calendar? = null
                if (field.value.isNotBlank()) {
                    date = SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).parse(field.value)

                    // If parsing yields null, the calendar falls back to the current time.
                    calendar = Calendar.getInstance().apply { time = date ?: Date() }
                }

                // When the field is blank, calendar stays null.
                val datePicker = DatePickerFragment(field, calendar, year, month, day)
                datePicker.show(fragmentManager, "datePicker")
            }
        }

    }

}
