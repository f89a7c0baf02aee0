/*
 * Lets the user pick a time of day and a set of weekdays for a recurring diagnostic command on one
 * vehicle, and stores that choice on the server as a cron expression. onCreate builds the screen
 * and, outside demo mode and with a vehicle id, fetches existing schedules. onResponse hands that
 * fetch result to applyScheduleJson, which fills the shared fields hour, minute, days,
 * commandScheduleId and createMode. The save handler reads those same fields to build a JSON body
 * and then sends a create, update or delete call. The activity is the Retrofit callback for every
 * request and tells the fetch apart from a save by HTTP method and status code.
 */
package app.squadron.ui;

import app.squadron.handlers.TimeDatePickerFragment;
import app.squadron.handlers.DayScheduleAdapter;
import app.squadron.handlers.DayItem;
import app.squadron.util.DebugLog;
import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;
import app.squadron.util.AppUtils;
import app.squadron.analytics.AnalyticsLogger;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiagnosticScheduleScreen extends AppCompatActivity implements AdapterView.OnItemClickListener, TimePickerDialog.OnTimeSetListener, Callback<String> {
    /**
     * One entry per weekday from Monday to Sunday; each index lines up with dayNames, and the
     * selected flags become the cron day list.
     */
    public ArrayList<DayItem> days = new ArrayList<>();
    public DayScheduleAdapter dayAdapter;
    /**
     * Stays null when the intent has no "vehicleID" extra; both the fetch and the save are then
     * skipped.
     */
    public String vehicleId = null;
    public Button saveButton;
    /**
     * True until applyScheduleJson parses a matching schedule; it picks the request body, the
     * request kind, the button label and the result toast.
     */
    public boolean createMode = true;
    /**
     * Stays -1 until a fetched schedule supplies its id; it is used for update and delete.
     */
    public int commandScheduleId = -1;
    /**
     * A value of -1 means no time is known yet; the save handler sends nothing while either field
     * is -1.
     */
    public int hour = -1, minute = -1;

    /**
     * Cron day tokens, in the same order as the entries added to days.
     */
    public String[] dayNames = new String[]{"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_schedule_screen);
        BlockHeader blockHeader = new BlockHeader(this);
        LinearLayout parent = (LinearLayout) findViewById(R.id.parentLayout);
        // Inserted at index 0 so the header sits above the layout's own content.
        parent.addView(blockHeader, 0);
        blockHeader.setBackButton(false);
        String headerString = getResources().getString(R.string.diagnostics_schedule);

        blockHeader.setHeaderText(headerString);
        BlockBottom blockBottom = new BlockBottom(this, 0);
        parent.addView(blockBottom);

        CardView cardSelector = (CardView) findViewById(R.id.scheduleTimeSelector);
        cardSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeDatePickerFragment timeDatePickerFragment = new TimeDatePickerFragment();
                Bundle bundle = new Bundle();
                // Passes the current time, or -1 when none is set yet, to the picker as its
                // arguments.
                bundle.putInt("minutes", minute);
                bundle.putInt("hours", hour);
                timeDatePickerFragment.setArguments(bundle);
                timeDatePickerFragment.show(getSupportFragmentManager(), "timePicker");

            }
        });

        Intent intent = getIntent();
        if(intent.hasExtra("vehicleID")) {
            DebugLog.logDebug("extras != null", getClass());
            vehicleId = intent.getStringExtra("vehicleID");
        } else {
            DebugLog.logDebug("no vehicleID", getClass());
        }

        ListView scheduleList = (ListView)findViewById(R.id.scheduleList);
        scheduleList.setOnItemClickListener(this);
        View v = new View(this);
        // An empty footer added with isSelectable false, so it never produces item clicks.
        scheduleList.addFooterView(v, null, false);

        saveButton = (Button)findViewById(R.id.saveScheduleButton);
        // Stays disabled until a response or failure re-enables it, or until demo mode enables it
        // below.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the mode where App.demoMode is set, saving is blocked and only a notice is
                // shown.
                if (App.demoMode) {
                    AppUtils.showToast(DiagnosticScheduleScreen.this, getString(R.string.demo_func_unavailable));
                    return;
                }

                final String outputCron;

                // Example: hour 8, minute 5, with Monday and Wednesday selected, gives "0 5 H ? *
                // MON,WED", where H is AppUtils.convertHoursOffset(8, true).
                if(hour != -1 && minute != -1) {
                    // cron fields: seconds minutes hours day-of-month month day-of-week
                    String cronPrefix = "0 " + minute + " " + AppUtils.convertHoursOffset(hour, true) + " ? * ";

                    String tempString = "";
                    boolean firstDay = true;

                    for(int i = 0; i < days.size(); i++) {
                        if(days.get(i).selected) {
                            if(!firstDay) {
                                tempString = tempString + ",";
                            } else {
                                firstDay = false;
                            }
                            String dayStr = dayNames[i];
                            tempString = tempString + dayStr;
                        }

                    }
                    // No selected day falls back to "*"; because active is then false, an existing
                    // schedule is deleted instead of updated.
                    if(tempString.equals("")) {
                        tempString = "*";
                    }
                    outputCron = cronPrefix + tempString;
                    Log.i("TEST", "outputCron: "+outputCron);
                } else {
                    outputCron = null;
                }
                Log.i("TEST", "getListCron: "+outputCron+" "+vehicleId);
                // Without a vehicle id or a time, the click does nothing visible.
                if(outputCron != null && vehicleId != null) {
                    // The schedule counts as active when at least one day is selected.
                    boolean active = false;
                    for (int i = 0; i < days.size(); i++) {
                        if (days.get(i).selected) {
                            active = true;
                            break;
                        }
                    }
                    JSONObject scheduleObj = new JSONObject();
                    try {
                        scheduleObj.put("cron_expression", outputCron);
                        if(createMode) {
                            // 0x46 is 70, the same command type that applyScheduleJson looks for.
                            scheduleObj.put("command_type", 0x46);
                            scheduleObj.put("vehicle_id", vehicleId);
                        } else {
                            scheduleObj.put("command_schedule_id", commandScheduleId);
                        }
                        scheduleObj.put("is_active", active);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Disabling the button means another tap cannot enqueue a second request;
                    // onResponse or onFailure enables it again.
                    saveButton.setEnabled(false);
                    saveButton.setText(getResources().getString(R.string.button_wait));

                    // create, update, or (with no day selected) delete the schedule
                    ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
                    Call<String> call;
                    // In create mode the create call goes out even when no day is selected,
                    // carrying is_active false.
                    if (createMode) {
                        call = apiService.createScheduledCommand(scheduleObj.toString());
                    } else {
                        if(active)
                            call = apiService.updateScheduledCommand(scheduleObj.toString());
                        else
                            call = apiService.deleteScheduledCommand(commandScheduleId);
                    }
                    // The outcome arrives in this activity's onResponse or onFailure.
                    call.enqueue(DiagnosticScheduleScreen.this);
                }
            }
        });

        // Order must match dayNames, because the cron day tokens are taken by list index.
        days.clear();
        days.add(new DayItem(getResources().getString(R.string.week_monday), false));
        days.add(new DayItem(getResources().getString(R.string.week_tuesday), false));
        days.add(new DayItem(getResources().getString(R.string.week_wednesday), false));
        days.add(new DayItem(getResources().getString(R.string.week_thursday), false));
        days.add(new DayItem(getResources().getString(R.string.week_friday), false));
        days.add(new DayItem(getResources().getString(R.string.week_saturday), false));
        days.add(new DayItem(getResources().getString(R.string.week_sunday), false));
        dayAdapter = new DayScheduleAdapter(this, days);
        scheduleList.setAdapter(dayAdapter);

        // Demo mode makes no network calls; it enables saving at once and shows the current time.
        if (!App.demoMode) {
            ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
            if (vehicleId != null) {
                Call<String> call1 = apiService.getScheduledCommand(vehicleId);
                call1.enqueue(this);
            }
        } else {
            saveButton.setEnabled(true);
            setTimeToNow();
        }
    }


    /**
     * Uses the first entry whose command_type is 70, splits its cron on spaces, and reads the
     * minutes from field 1, the hours from field 2 and the days from field 5. Example: "0 30 7 ? *
     * MON,FRI" gives minute 30, hour convertHoursOffset(7, false), and only Monday and Friday
     * selected.
     */
    public void applyScheduleJson(JSONArray schedules) {
        DebugLog.logDebug("manageJSON"+schedules, getClass());

        saveButton.setText(getResources().getString(R.string.button_create));

        createMode = true;



        if(schedules.length() == 0) {
            // These zeros are overwritten, because createMode is still true and setTimeToNow runs
            // at the end.
            hour = minute = 0;
            saveButton.setText(getResources().getString(R.string.button_create));

        } else {
            try {
                for (int i = 0; i < schedules.length(); i++) {
                    JSONObject dataObj = schedules.getJSONObject(i);
                    if (!dataObj.isNull("command_type")) {
                        if (dataObj.getInt("command_type") == 70) {
                            DebugLog.logDebug("dataObj " + dataObj, getClass());
                            if (dataObj.isNull("command_schedule_id") || dataObj.isNull("cron_expression")) {
                                // A type-70 entry that lacks its id or cron ends the search, even
                                // if later entries are complete, and the screen stays in create
                                // mode.
                                break;
                            }

                            String cronString = dataObj.getString("cron_expression");
                            commandScheduleId = dataObj.getInt("command_schedule_id");
                            String[] result = cronString.split(" ");
                            if (result.length < 6) {
                                // A cron with fewer than six fields returns here, skipping the
                                // current-time fallback below.
                                return;
                            }
                            setScheduleTime(AppUtils.convertHoursOffset(Integer.parseInt(result[2]), false), Integer.parseInt(result[1]));
                            String weekString = result[5];
                            for (int j = 0; j < dayNames.length; j++) {
                                // Substring matching on the three-letter names means tokens such
                                // as "*" or ranges leave every day unselected.
                                days.get(j).selected = weekString.contains(dayNames[j]);
                            }
                            createMode = false;
                            saveButton.setText(getResources().getString(R.string.button_save));

                            // The adapter is rebuilt so the list shows the newly loaded selection.
                            dayAdapter = new DayScheduleAdapter(this, days);
                            ListView scheduleList = (ListView) findViewById(R.id.scheduleList);
                            scheduleList.setAdapter(dayAdapter);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Parse errors, such as a non-numeric hour, are only logged; if createMode is
                // still true, the current time is shown below.
                e.printStackTrace();
            }
        }
        if(createMode) {
            setTimeToNow();
        }
    }

    /**
     * Uses the device's local clock, in 24-hour form.
     */
    public final void setTimeToNow() {
        final Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        setScheduleTime(hour, minute);
    }

    /**
     * Updates the shared fields and shows a zero-padded time, so 7 and 5 display as "07:05". It
     * also swaps the loading spinner for the time text.
     */
    public void setScheduleTime(final int hour, final int minute) {
        DebugLog.logDebug(hour+":"+minute, getClass());
        this.hour = hour;
        this.minute = minute;

        TextView scheduleTime = (TextView)findViewById(R.id.scheduleTime);
        ProgressBar scheduleLoader = (ProgressBar) findViewById(R.id.scheduleLoader);
        String hourStr;
        if(hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = String.valueOf(hour);
        }

        String minuteStr;
        if(minute < 10) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = String.valueOf(minute);
        }
        scheduleTime.setText(hourStr + ":" + minuteStr);


        scheduleLoader.setVisibility(View.GONE);
        scheduleTime.setVisibility(View.VISIBLE);


    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Routes a time chosen in the picker into the same fields and label.
        setScheduleTime(hourOfDay, minute);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        Log.i("TEST", String.valueOf(response.code()));
        Log.i("TEST", response.message());
        Log.i("TEST", response.raw().toString());
        saveButton.setEnabled(true);
        if (response.code() == 200) {
            // only the schedule fetch request is a GET
            if (!call.request().method().equals("GET")) {
                Toast toast = Toast.makeText(this, createMode ? getResources().getString(R.string.diagnostics_create_success) : getResources().getString(R.string.diagnostics_save_success), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
                return;
            }

            // A 200 fetch with an empty body falls through to the error log without changing the
            // screen.
            if (response.body() != null) {
                DebugLog.logDebug(response.body(), getClass());
                try {
                    applyScheduleJson(new JSONArray(response.body()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        } else if (response.code() == 204) {
            AppUtils.showToast(this, getString(R.string.diagnostics_delete_success));
            finish();
            return;
        }
        else if (!call.request().method().equals("GET")) {
            Toast toast = Toast.makeText(this, createMode ? getResources().getString(R.string.diagnostics_create_error) : getResources().getString(R.string.diagnostics_save_error), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        Log.e("TEST", "ERROR!");
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // Restores the label that "wait" replaced, chosen by the current mode, so the user can
        // retry.
        saveButton.setText(createMode ? getResources().getString(R.string.button_create) : getResources().getString(R.string.button_save));
        saveButton.setEnabled(true);
        t.printStackTrace();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Log.i("TEST", "You clicked Item: " + l + " at position:" + i);
        Switch dayState = (Switch) view.findViewById(R.id.daySwitch);
        TextView tx = (TextView) view.findViewById(R.id.dayText);

        dayState.setChecked(!dayState.isChecked());
        DayItem day = days.get(i);
        dayState.isChecked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view under the name "DiagnosticsSchedule" each time the activity
        // resumes.
        AnalyticsLogger.logScreen("DiagnosticsSchedule", getClass().getSimpleName());
    }
}
