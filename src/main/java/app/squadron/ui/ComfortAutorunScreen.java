/*
 * Lets the user create or edit one autorun schedule made of a time of day and a set of weekdays.
 * onCreate picks the mode from the launching intent: without a "commandScheduleID" extra it starts
 * a new schedule at the current time, otherwise it loads hours, minutes, id and days from the
 * extras. The time card opens a picker fragment, and onTimeSet and updateTimeDisplay keep the
 * hours and minutes fields in step with the shown label, while row taps flip the day switches. The
 * save button is wired to AutorunSaveClickListener with this activity, which also acts as the
 * Retrofit callback whose response either closes the screen or shows an error.
 */
package app.squadron.ui;

import app.squadron.handlers.AutorunSaveClickListener;
import app.squadron.handlers.TimeDatePickerFragment;
import app.squadron.handlers.ConfirmDialogClickListener;
import app.squadron.handlers.AutorunDialogListener;
import app.squadron.handlers.ComfortAutorunCancelListener;
import app.squadron.handlers.DayScheduleAdapter;
import app.squadron.handlers.DayItem;
import app.squadron.util.DebugLog;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.squadron.App;
import app.squadron.isuzu.R;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComfortAutorunScreen extends AppCompatActivity implements
        AdapterView.OnItemClickListener, Callback<String>, TimePickerDialog.OnTimeSetListener {

    public DayScheduleAdapter scheduleAdapter;
    /**
     * Seven DayItem rows, Monday first, in the same order as dayNames, so index i in both lists
     * refers to the same weekday.
     */
    public ArrayList<DayItem> days = new ArrayList<>();
    public AlertDialog.Builder dialogBuilder;
    /**
     * Decides the save button label, the toast texts and whether the delete menu item appears; set
     * again in onCreate from the intent.
     */
    public boolean isCreating = true;
    /**
     * -1 in hours or minutes means no time is set; onCreate replaces both with the current time or
     * with the intent's values.
     */
    public int hours = -1;
    public int minutes = -1;
    /**
     * Stays -1 for a new schedule; in edit mode it holds the commandScheduleID extra.
     */
    public int scheduleId = -1;
    public int scheduleType = -1;
    /**
     * Codes looked up by plain substring test in the days string of an edited schedule.
     */
    public String[] dayNames = { "MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN" };
    public Button saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comfort_autorun_screen);

        BlockHeader customHeader = new BlockHeader(this);
        LinearLayout parentLayout = findViewById(R.id.parentLayout);
        parentLayout.addView(customHeader, 0);
        customHeader.setHeaderText(getResources().getString(R.string.comfort_title));
        customHeader.setBackButton(false);
        BlockBottom customBottom= new BlockBottom(this, 0);
        parentLayout.addView(customBottom);

        CardView cardView = findViewById(R.id.scheduleTimeSelector);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.logDebug("minutes " + minutes + " hours " + hours, getClass());
                TimeDatePickerFragment datePickerFragment = new TimeDatePickerFragment();
                // Passes the current time to the picker only when both parts are set, so it opens
                // at the time shown on the card; otherwise the fragment gets no arguments.
                if (minutes != -1 && hours != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("minutes", minutes);
                    bundle.putInt("hours", hours);
                    datePickerFragment.setArguments(bundle);
                }
                datePickerFragment.show(getSupportFragmentManager(), "timePicker");
            }
        });

        saveButton = findViewById(R.id.saveScheduleButton);
        saveButton.setOnClickListener(new AutorunSaveClickListener(this));

        // Clearing first guarantees exactly seven rows in Monday-to-Sunday order, matching
        // dayNames index for index.
        days.clear();
        days.add(new DayItem(getResources().getString(R.string.week_monday), false));
        days.add(new DayItem(getResources().getString(R.string.week_tuesday), false));
        days.add(new DayItem(getResources().getString(R.string.week_wednesday), false));
        days.add(new DayItem(getResources().getString(R.string.week_thursday), false));
        days.add(new DayItem(getResources().getString(R.string.week_friday), false));
        days.add(new DayItem(getResources().getString(R.string.week_saturday), false));
        days.add(new DayItem(getResources().getString(R.string.week_sunday), false));

        scheduleAdapter = new DayScheduleAdapter(this, days);
        ListView scheduleList = findViewById(R.id.scheduleList);
        scheduleList.setAdapter(scheduleAdapter);

        ListView scheduleList2 = findViewById(R.id.scheduleList);
        scheduleList2.setOnItemClickListener(this);

        // An empty footer added as not selectable, so taps on it do not reach onItemClick and
        // positions seen there stay 0 to 6.
        View footerView = new View(this);
        scheduleList2.addFooterView(footerView, null, false);

        Intent intent = getIntent();
        scheduleType = intent.getIntExtra("scheduleType", -1);
        // The presence of commandScheduleID alone decides between create and edit mode.
        if (!intent.hasExtra("commandScheduleID")) {
            isCreating = true;

            saveButton.setText(getResources().getString(R.string.button_create));
            // A new schedule starts at the device's current local time, for example 9:05 gives
            // hours 9 and minutes 5, shown as "09:05".
            Calendar cal = Calendar.getInstance();
            hours = cal.get(Calendar.HOUR_OF_DAY);
            minutes = cal.get(Calendar.MINUTE);

            updateTimeDisplay(hours, minutes);
        } else {
            isCreating = false;

            // A missing hours or minutes extra leaves -1, which also keeps the picker from
            // receiving a starting time.
            hours = intent.getIntExtra("hours", -1);
            minutes = intent.getIntExtra("minutes", -1);
            scheduleId = intent.getIntExtra("commandScheduleID", -1);
            updateTimeDisplay(hours, minutes);

            // Must be non-null: an edit intent has to carry a days string along with
            // commandScheduleID.
            String rawDays = intent.getStringExtra("days");

            // A weekday is selected when its code appears anywhere in the string; a string
            // containing "MON" and "FRI" switches on only rows 0 and 4.
            for (int i = 0; i < dayNames.length; i++) {
                days.get(i).selected = rawDays.contains(dayNames[i]);
            }

            saveButton.setText(getResources().getString(R.string.button_save));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item opens the dialog, but every item, handled or not, returns true.
        if (item.getItemId() == R.id.toolbar_delete) {
            dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
            dialogBuilder.setTitle(getResources().getString(R.string.delete_confirm));
            dialogBuilder.setMessage(getResources().getString(R.string.delete_description_autostart));
            // The confirm button, the cancel button and cancelling by back or outside tap each go
            // to their own listener, each given this activity.
            dialogBuilder.setPositiveButton(getResources().getString(R.string.button_confirm), new ConfirmDialogClickListener(this));
            dialogBuilder.setNegativeButton(getResources().getString(R.string.button_cancel), new AutorunDialogListener(this));
            dialogBuilder.setCancelable(true);
            dialogBuilder.setOnCancelListener(new ComfortAutorunCancelListener(this));
            dialogBuilder.show();
        }

        return true;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
        // The picked values go through updateTimeDisplay, which stores them in the fields as well
        // as showing them.
        updateTimeDisplay(hourOfDay, minutes);
    }

    /**
     * Stores the time in the fields the picker reads when reopened, then shows it zero-padded: 7
     * and 5 become "07:05", 14 and 30 become "14:30".
     */
    public void updateTimeDisplay(int hours, int minutes) {
        DebugLog.logDebug(hours + ":" + minutes, this.getClass());
        this.hours = hours;
        this.minutes = minutes;

        String stringHours = hours < 10 ? "0" + hours : String.valueOf(hours);
        String stringMinutes = minutes < 10 ? "0" + minutes : String.valueOf(minutes);

        // Despite its name, this variable is the TextView that shows the time.
        TextView cardView = findViewById(R.id.scheduleTime);
        cardView.setText(stringHours + ":" + stringMinutes);
    }

    @Override
    public void onBackPressed() {
        // Ends the activity directly without calling the superclass method.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.navigation_toolbar, menu);

        // The delete item is shown only for an existing schedule and only while App.demoMode is
        // false.
        if (!isCreating && !App.demoMode) {
            MenuItem deleteBtn = menu.findItem(R.id.toolbar_delete);
            deleteBtn.setVisible(true);
        }

        return true;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // After a network or conversion failure the button gets back the label for the current
        // mode and is enabled again so the user can retry; the screen stays open.
        saveButton.setText(isCreating ? getResources().getString(R.string.button_create) : getResources().getString(R.string.button_save));
        saveButton.setEnabled(true);
        t.printStackTrace();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Log.i("TEST", "You clicked Item: " + id + " at position:" + position);
        Switch currSwitch = (Switch)v.findViewById(R.id.daySwitch);
        TextView dayText = v.findViewById(R.id.dayText);
        // A tap anywhere on a row flips that row's switch, not only a tap on the switch itself.
        currSwitch.setChecked(!currSwitch.isChecked());
        boolean isChecked = currSwitch.isChecked();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        Log.i("TEST", String.valueOf(response.code()));
        Log.i("TEST", response.message());
        Log.i("TEST", response.raw().toString());

        // 200 shows a create or save success toast and closes; 204 closes without a message; any
        // other code, such as 400 or 500, shows an error toast and leaves the screen open.
        switch(response.code()) {
            case 200:
                Toast savedToaster = Toast.makeText(this, isCreating ? getResources().getString(R.string.diagnostics_create_success) : getResources().getString(R.string.diagnostics_save_success), Toast.LENGTH_SHORT);
                savedToaster.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
                savedToaster.show();
                finish();
                break;
            case 204:
                finish();
                break;
            default:
                Toast errorToaster = Toast.makeText(this, isCreating ? getResources().getString(R.string.diagnostics_create_error) : getResources().getString(R.string.diagnostics_save_error), Toast.LENGTH_SHORT);
                errorToaster.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
                errorToaster.show();
                Log.e("TEST", "ERROR!");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so a return to this screen counts as another view.
        app.squadron.analytics.AnalyticsLogger.logScreen("AutoRunScheduleSettings", getClass().getSimpleName());
    }
}
