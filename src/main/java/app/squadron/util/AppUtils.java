/*
 * Static helpers with no shared state: they convert and format dates between ISO strings read as
 * GMT and text in the device's default zone, build readable durations, filter brand labels by
 * boolean resources, read theme attributes, and handle keyboard, list-height, dialog, toast and
 * number formatting. Each call that formats builds a new formatter, so no formatter is shared
 * between calls.
 */
package app.squadron.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.provider.Settings;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.squadron.isuzu.R;

import app.obrodex.format.StringFormatter;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.LocalDate;
import org.threeten.bp.Period;

public class AppUtils {

    /**
     * Builds text such as "1 month 3 days 2 h 5 min " from whole months, leftover days and the
     * time-of-day remainder of the two dates; parts that are not positive are left out and the
     * result keeps a trailing space.
     */
    public static String formatDuration(Context context, Date start, Date end) {
        LocalDate d_start = toLocalDate(start);
        LocalDate d_end = toLocalDate(end);
        Period period = Period.between(d_start, d_end);

        // Years are folded into the month count, so a period of 1 year 2 months gives 14.
        int months = (int) period.toTotalMonths();
        // Period.plusMonths changes only the months field, so this is the day part of the period.
        int days = period.plusMonths(-months).getDays();

        Calendar param_start = Calendar.getInstance();
        param_start.setTime(start);
        int h_s = param_start.get(Calendar.HOUR_OF_DAY);
        int m_s = param_start.get(Calendar.MINUTE);
        int s_s = param_start.get(Calendar.SECOND);

        Calendar param_end = Calendar.getInstance();
        param_end.setTime(end);
        int h_e = param_end.get(Calendar.HOUR_OF_DAY);
        int m_e = param_end.get(Calendar.MINUTE);
        int s_e = param_end.get(Calendar.SECOND);

        // Если часы п дням меньше - декрементировать дни.
        if (h_s > h_e || (h_s == h_e && m_s > m_e) || (h_s == h_e && m_s == m_e && s_s > s_e)) {
            // Dates are compared by calendar day, so a partial day counts as a whole one: from
            // 23:00 to 01:00 the next day the period is 1 day, but the end time is earlier, so
            // days drops to 0 and the text is just the 2 hours.
            days--;
        }

        long diff = end.getTime() - start.getTime();
        // Total minutes modulo 1440 keeps only what is left after whole days: 26 h 30 min is 1590
        // minutes, which leaves 150, shown as 2 h 30 min.
        long diffMinutes = diff / (60 * 1000) % 1440;
        long diffHours = diffMinutes / 60;
        diffMinutes = diffMinutes % 60;

        // Without this branch an interval under a minute would return an empty string.
        if (months == 0 && days == 0 && diffHours == 0 && diffMinutes == 0) {
            return context.getString(R.string.unit_value_minutes, 0);
        }

        // The non-breaking space keeps each number on the same line as its unit.
        String months_s = (months > 0 ? months + "\u00A0" + context.getResources().getString(R.string.unit_months) + " " : "");
        String days_s = (days > 0 ? days + "\u00A0" + context.getResources().getString(R.string.unit_days) + " " : "");
        String hours_s = (diffHours > 0 ? diffHours + "\u00A0" + context.getResources().getString(R.string.unit_hours) + " " : "");
        String mins_s = (diffMinutes > 0 ? diffMinutes + "\u00A0" + context.getResources().getString(R.string.unit_minutes) + " " : "");

        return months_s + days_s + hours_s + mins_s;
    }

    /**
     * Returns true only when the label contains an accepted spelling for every enabled flag; with
     * no flags enabled, any non-null label passes.
     */
    public static boolean isModelAllowed(Context context, String labelBrand) {

        boolean needUAZ = context.getResources().getBoolean(R.bool.needUAZ);
        boolean needISUZU = context.getResources().getBoolean(R.bool.needISUZU);
        boolean needMazda = context.getResources().getBoolean(R.bool.needMazda);
        boolean needPSA = context.getResources().getBoolean(R.bool.needPSA);

        DebugLog.logDebug("modelFilter " + labelBrand +
                " needUAZ " + needUAZ + " needISUZU " + needISUZU, AppUtils.class);

        // A null label is always rejected, whatever the flags are.
        if (labelBrand == null) {
            DebugLog.logDebug("GOOD " + labelBrand, AppUtils.class);
            return false;
        }

        // Uppercasing makes the match ignore case for the listed Cyrillic and Latin spellings.
        labelBrand = labelBrand.toUpperCase(
                Locale.getDefault());

        // Any enabled flag whose spellings are all missing rejects the label; the fourth flag
        // accepts any one of four spellings.
        if (
                (needUAZ && !labelBrand.contains("УАЗ") && !labelBrand.contains("UAZ")) ||
                        (needISUZU && !labelBrand.contains("ИСУЗУ") && !labelBrand.contains("ISUZU")) ||
                        (needMazda && !labelBrand.contains("МАЗДА") && !labelBrand.contains("MAZDA")) ||
                        (needPSA && !labelBrand.contains("ПЕЖО") && !labelBrand.contains("PEUGEOT") && !labelBrand.contains("OPEL") && !labelBrand.contains("ОПЕЛЬ"))
                ) {
            DebugLog.logDebug("BAD! " + labelBrand, AppUtils.class);
            return false;
        } else {
            DebugLog.logDebug("GOOD! " + labelBrand, AppUtils.class);
            return true;
        }

    }

    public static String convertGmtToLocal(String dateIn) {
        // This sentinel is returned unchanged and never shifted into the local zone.
        if (dateIn.equals("0001-01-01T00:00:00")) return dateIn;

        SimpleDateFormat dateFmtInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFmtInput.setTimeZone(TimeZone.getTimeZone("GMT"));

        SimpleDateFormat dateFmtOut = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFmtOut.setTimeZone(TimeZone.getDefault());

        try {
            // Example: with the device at GMT+3, a time part of 10:00:00 becomes 13:00:00, and the
            // date moves when the shift crosses midnight. If parsing fails, the input is returned
            // as it was.
            return dateFmtOut.format(dateFmtInput.parse(dateIn));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateIn;
    }

    /**
     * Reads one boolean attribute from the current theme and returns false when it is missing or
     * cannot be read.
     */
    public static boolean getThemeBoolean(Context context, int attr) {
        TypedArray array = context.getTheme().obtainStyledAttributes(
                new int[]{attr});
        boolean res = false;

        try {
            res = array.getBoolean(0, false);
        } catch (Exception e) {
            e.printStackTrace();
            // The array is recycled on both the error path and the normal path.
            array.recycle();
            return false;
        }

        array.recycle();
        return res;
    }

    public static int getThemeValue(Context context, int attr) {
        TypedValue outValue = new TypedValue();
        // Passing true follows references to the final value; the boolean result is ignored, so an
        // unresolved attribute returns the initial 0 of data.
        context.getTheme().resolveAttribute(attr, outValue, true);
        return outValue.data;
    }

    public static float getThemeDimension(Context context, int attr) {
        TypedArray array = context.getTheme().obtainStyledAttributes(
                new int[]{attr});
        float res;

        try {
            // getDimension gives pixels for the current display, and -1 when the attribute is
            // absent.
            res = array.getDimension(0, -1);
        } catch (Exception e) {
            e.printStackTrace();
            array.recycle();
            return -1;
        }

        array.recycle();
        // The int cast drops the fraction before the value is widened back to float, so 12.75 px
        // is returned as 12.0.
        return (int) res;
    }

    /**
     * Returns a local date with the month name in the default locale, or null if the input does
     * not parse.
     */
    public static String formatIsoToDate(String dateIso) {
        SimpleDateFormat dateFmtInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFmtInput.setTimeZone(TimeZone.getTimeZone("GMT"));

        SimpleDateFormat dateFmtOut = new SimpleDateFormat("dd MMMM yyyy");
        dateFmtOut.setTimeZone(TimeZone.getDefault());

        try {
            return dateFmtOut.format(dateFmtInput.parse(dateIso));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getDeviceId(Context context) {
        String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        String info = context.getResources().getString(R.string.build_variant);
        // The builder from concatToBuilder on the ID and "/" gets the build_variant string
        // appended, so IDs differ between build variants of the same device.
        deviceID = StringFormatter.concatToBuilder(deviceID, "/").append(info).toString();

        DebugLog.logDebug("deviceID " + deviceID, AppUtils.class);
        return deviceID;
    }

    /**
     * Same conversion as formatIsoToDate but shows day, month name and local time without the
     * year; returns null when parsing fails.
     */
    public static String formatIsoToDayTime(String dateIso) {
        SimpleDateFormat dateFmtInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFmtInput.setTimeZone(TimeZone.getTimeZone("GMT"));

        SimpleDateFormat dateFmtOut = new SimpleDateFormat("dd MMMM HH:mm");
        dateFmtOut.setTimeZone(TimeZone.getDefault());

        try {
            return dateFmtOut.format(dateFmtInput.parse(dateIso));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String formatDayMonth(Date date) {
        // Uses the default zone and locale, so the same instant can show a different day on
        // devices in different zones.
        return new SimpleDateFormat("dd.MM").format(date);
    }

    /**
     * Shifts an hour of the day by the local zone's raw offset and wraps the result into 0 to 23.
     */
    public static int convertHoursOffset(int localHours, boolean toServer) {
        TimeZone localTimeZone = new GregorianCalendar().getTimeZone();
        int offset = localTimeZone.getRawOffset();
        // The raw offset ignores daylight saving, and the conversion truncates, so a +5:30 zone
        // counts as 5 hours.
        int offsetHours = (int) TimeUnit.HOURS.convert(offset, TimeUnit.MILLISECONDS);

        int res = 0;

        // Example with offset +3: local hour 1 becomes 1 - 3 = -2, wrapped to 22; in the other
        // direction 22 + 3 = 25 becomes 1. This branch corrects only negative results, and the
        // other only results of 24 or more.
        if (toServer) {
            // from localHours to server hours
            res = localHours - offsetHours;
            if (res < 0)
                res = 24 + res;
        } else {
            res = localHours + offsetHours;
            if (res >= 24) res -= 24;
        }

        DebugLog.logDebug("getHoursOffset (" + toServer + "): " + localHours + " > " + res, AppUtils.class);
        return res;
    }

    public static String getLocale(Context context) {
        // Comes from a string resource, not from the device locale settings.
        return context.getString(R.string.locale);
    }

    public static LocalDate toLocalDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months start at 0 and LocalDate months at 1, hence the +1; the date is read in
        // the default zone and the time of day is dropped.
        return LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
    }

    public static DateFormat createIsoFormat() {
        // No zone is set, so it parses and formats in the default zone, not in GMT as the other
        // ISO helpers here do.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    }

    public static long parseIsoToMillis(String dateIso) {
        DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        isoFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date date = isoFormat.parse(dateIso);
            if (date != null)
                return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A parse failure returns 0, the same value as the GMT epoch itself.
        return 0;
    }

    public static void hideKeyboard(final Context context, final View editText) {
        if (context == null || editText == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The token comes from the given view, so this view must be attached to the window that
        // shows the keyboard.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static int dpToPx(Context context, float dp) {
        // The value is truncated toward zero: 10 dp at density 2.625 is 26.25, which gives 26 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static void highlightText(TextView view, String origin, String subject, int color) {
        // SPANNABLE buffer type is what makes the cast below valid; the text is set even when
        // subject is not found.
        view.setText(origin, TextView.BufferType.SPANNABLE);
        Spannable span = (Spannable) view.getText();
        int start = origin.indexOf(subject);
        if (start < 0) return;
        // Only the first match is coloured; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // outside the colour.
        span.setSpan(new ForegroundColorSpan(color), start, start + subject.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Sets the list's height to the sum of all item heights and dividers so every row shows
     * without its own scrolling; returns false only when there is no adapter.
     */
    public static boolean fitListViewHeight(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();

        if (mAdapter == null) {
            // pre-condition
            return false;
        }

        int totalHeight = 0;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Passing null for the recycled view creates a new view for each row.
            View mView = mAdapter.getView(i, null, listView);
            // A spec of 0 means unspecified with size 0, so each row reports its natural height.
            mView.measure(0, 0);
            totalHeight += mView.getMeasuredHeight();
        }

        // The list has one divider fewer than it has rows.
        int dividerHeights = (mAdapter.getCount() - 1) * listView.getDividerHeight();
        // The list must already have layout parameters, because height is written into them.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + dividerHeights;
        listView.setLayoutParams(params);
        listView.requestLayout();
        return true;
    }

    public static void showAlert(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                R.style.AlertDialogCustom));
        builder.setTitle(title);
        builder.setMessage(message);
        // The shared listener cancels the dialog, so OK closes it the same way as back or a tap
        // outside.
        builder.setPositiveButton("OK", CancelClickListener.INSTANCE);
        builder.setCancelable(true);
        builder.show();
    }

    public static void showToast(Context context, String message) {
        try {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            // A failure here, such as being called from a thread without a looper, is logged and
            // the toast is not shown.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String formatNumber(double value) {
        // Prints at most one decimal: 3.0 gives "3", 3.14 gives "3.1", and 2.25 gives "2.2" under
        // the half-even rounding of DecimalFormat.
        return formatDecimal(value, 0, 1);
    }

    public static String formatDecimal(double value, int minNumbers, int maxNumbers) {
        // The default locale supplies the symbols, so the decimal separator may be a comma;
        // grouping is turned off, so 12345 stays "12345".
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(maxNumbers);
        decimalFormat.setMinimumFractionDigits(minNumbers);
        decimalFormat.setGroupingUsed(false);
        return decimalFormat.format(value);
    }

    public static String formatLocalToGmt(String dateIso) {
        // The pattern of the dates that formatIsoToDate shows.
        SimpleDateFormat dateFmtInput = new SimpleDateFormat("dd MMMM yyyy");
        // The parsed date has no time, so it means local midnight; at GMT+3 that is 21:00:00 of
        // the day before in the result. Returns null when the text does not parse.
        dateFmtInput.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat dateFmtOut = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFmtOut.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            return dateFmtOut.format(dateFmtInput.parse(dateIso));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String formatIsoDate(Date date) {
        // Writes the instant as GMT, the zone parseIsoToMillis reads back.
        SimpleDateFormat dateFmtOut = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFmtOut.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFmtOut.format(date);
    }
}
