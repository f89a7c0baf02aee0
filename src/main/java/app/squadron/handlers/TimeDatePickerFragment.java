/*
 * Dialog fragment that builds a time or date picker for the activity that hosts it. It starts from
 * the current date and time and lets the arguments bundle override any part of them. It then picks
 * the dialog by host type: the two scheduling screens get 24-hour time pickers, and the profile
 * and car-adding screens get date pickers. Any other host is treated as ScreenInsurance, and its
 * picked date goes to the target fragment. Each dialog reports to the host or target that is
 * passed to it as listener.
 */
package app.squadron.handlers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import app.squadron.isuzu.R;
import app.squadron.ui.ComfortAutorunScreen;
import app.squadron.ui.DiagnosticScheduleScreen;
import app.squadron.ui.OldProfileScreen;
import app.squadron.ui.ScreenCarAddingFinal;
import app.squadron.ui.ScreenInsurance;

import app.squadron.util.DebugLog;

import java.util.Calendar;

public class TimeDatePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Create new Datepicker or Timepicker according to current screen
     * @param savedInstanceState    Custom data saved with onSaveInstanceState
     * @return Instantiated Timepicker or Datepicker depending on the current activity
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //default is current time
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        Bundle bundle = getArguments();
        if (bundle != null) {
            DebugLog.logDebug("bundle " + bundle, this.getClass());
            // Each key is optional. A bundle holding only hours 7 opens the picker at 07 with the
            // current minute, and every missing key keeps the current value.
            if (bundle.containsKey("hours")) {
                hour = bundle.getInt("hours", hour);
            }
            if (bundle.containsKey("minutes")) {
                minute = bundle.getInt("minutes", minute);
            }
            if (bundle.containsKey("day")) {
                day = bundle.getInt("day", day);
            }
            if (bundle.containsKey("month")) {
                // Month is zero-based, like Calendar.MONTH, which is also what DatePickerDialog
                // expects: 0 is January.
                month = bundle.getInt("month", month);
            }
            if (bundle.containsKey("year")) {
                year = bundle.getInt("year", year);
            }
        } else {
            DebugLog.logDebug("no bundle", this.getClass());
        }
        DebugLog.logDebug("hours " + hour + " minutes " + minute + " year " + year + " month " + month + " day " + day, this.getClass());

        // With no attached activity no dialog can be built, and null is returned.
        if (getActivity() != null) {
            if (getActivity() instanceof ComfortAutorunScreen) {
                ComfortAutorunScreen screen = (ComfortAutorunScreen) getActivity();
                // true selects 24-hour display, and the activity itself receives the chosen time.
                return new TimePickerDialog(screen, screen, hour, minute, true);
            } else if (getActivity() instanceof DiagnosticScheduleScreen) {
                DiagnosticScheduleScreen screen = (DiagnosticScheduleScreen) getActivity();
                return new TimePickerDialog(screen, screen, hour, minute, true);
            } else if (getActivity() instanceof OldProfileScreen) {
                OldProfileScreen screen = (OldProfileScreen) getActivity();
                // The picked date goes straight to the activity, and the dialog uses the
                // AlertDialogCustom style.
                return new DatePickerDialog(screen, R.style.AlertDialogCustom, screen, year, month, day);
            } else if (getActivity() instanceof ScreenCarAddingFinal) {
                ScreenCarAddingFinal screen = (ScreenCarAddingFinal) getActivity();
                return new DatePickerDialog(screen, R.style.AlertDialogCustom, screen, year, month, day);
            } else {
                // Every other host is cast to ScreenInsurance, so showing this fragment from any
                // other activity throws ClassCastException.
                ScreenInsurance screen = (ScreenInsurance) getActivity();
                if (getTargetFragment() instanceof OsagoFragment) {// the target fragment receives the picked date
                    return new DatePickerDialog(screen, R.style.AlertDialogCustom, (OsagoFragment) getTargetFragment(), year, month, day);
                } else {
                    // Any target that is not an OsagoFragment is cast to InsuranceFragment. A null
                    // target passes this cast and leaves the dialog without a listener.
                    return new DatePickerDialog(screen, R.style.AlertDialogCustom, (InsuranceFragment) getTargetFragment(), year, month, day);
                }
            }
        } else return null;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int i, int i1) {

    }
}
