/*
 * Shows a date picker dialog that starts at a given date or at today, limits the selectable range
 * relative to the current time, and passes the chosen year, zero-based month and day to the
 * DateChosenCallback given at construction.
 */
package app.squadron.handlers

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker

import androidx.fragment.app.DialogFragment

import java.util.Calendar

class DatePickerFragment(
    val callback: DateChosenCallback,
    val initialDate: Calendar?,
    val minDaysFromNow: Int,
    val maxDaysAgo: Int,
    val maxDaysAhead: Int) : DialogFragment(), DatePickerDialog.OnDateSetListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val calendar: Calendar = initialDate?:Calendar.getInstance()
        // Use the given date, or the current date, as the default date in the date picker
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Create a new instance of DatePickerDialog and return it
        val dialog = DatePickerDialog(requireActivity(), this, year, month, day)
        // A negative value turns each bound off. minDaysFromNow takes precedence over maxDaysAgo,
        // so at most one of the two applies. Example: minDaysFromNow = 2 sets minDate to now plus
        // 172,800,000 ms.
        if (minDaysFromNow >= 0) {
            dialog.datePicker.minDate = System.currentTimeMillis() + minDaysFromNow * 86_400_000L
        } else if (maxDaysAgo >= 0) {
            dialog.datePicker.maxDate = System.currentTimeMillis() - maxDaysAgo * 86_400_000L
        }
        // This check runs after the branch above, so a nonnegative maxDaysAhead replaces any
        // maxDate that maxDaysAgo set.
        if (maxDaysAhead >= 0) {
            dialog.datePicker.maxDate = System.currentTimeMillis() + maxDaysAhead* 86_400_000L
        }
        return dialog

    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // Pass the chosen date to the callback
        callback.onDateChosen(year, month, dayOfMonth)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface DateChosenCallback {
        fun onDateChosen(year: Int, month: Int, dayOfMonth: Int)
    }

}
