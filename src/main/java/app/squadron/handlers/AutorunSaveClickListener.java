/*
 * Turns the time and weekdays chosen on a ComfortAutorunScreen into a cron expression and posts it
 * to create or update a scheduled command. In demo mode, or when scheduleType is still -1, the
 * click only shows a toast. Before the call it disables the save button and shows the wait text.
 * The screen itself is the Retrofit callback, so the reply goes back to it.
 */
package app.squadron.handlers;

import android.util.Log;
import android.view.View;

import app.squadron.App;
import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.squadron.api.ApiService;
import app.squadron.api.ApiClient;
import app.squadron.isuzu.R;
import app.squadron.ui.ComfortAutorunScreen;

import app.obrodex.format.StringFormatter;

import org.json.JSONObject;

import retrofit2.Call;

public final class AutorunSaveClickListener implements View.OnClickListener {
    public final ComfortAutorunScreen screen;

    public AutorunSaveClickListener (ComfortAutorunScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick (View view) {
        int resId;
        if (App.demoMode) {
            resId = R.string.demo_func_unavailable;
        } else {
            if (screen.scheduleType != -1) {
                DebugLog.logDebug(StringFormatter.newBuilder("hours ").append(screen.hours).append(" minutes ").append(screen.minutes).toString(), screen.getClass());
                String hour = null;
                // Both values must be set. If either is -1, hour stays null and the click ends
                // with no request and no toast.
                if (screen.hours != -1 && screen.minutes != -1) {
                    // With minutes 30 this builds "0 30 H ? * ", where H is the result of
                    // AppUtils.convertHoursOffset(hours, true). Weekday names are appended after
                    // it.
                    StringBuilder hourStringBuilder = StringFormatter.newBuilder("0 ").append(screen.minutes).append(" ").append(AppUtils.convertHoursOffset(screen.hours, true)).append(" ? * ");
                    hour = hourStringBuilder.toString();
                    boolean isFirst = true;
                    // Selected days are joined with commas in list order. With days 1 and 3
                    // selected, the tail is dayNames[1] + "," + dayNames[3]. With no day selected,
                    // the tail stays empty.
                    for (int i = 0; i < screen.days.size(); i++) {
                        if (screen.days.get(i).selected) {
                            if (!isFirst) {
                                hour = StringFormatter.concatTwo(hour, ",");
                            } else {
                                isFirst = false;
                            }
                            hour = StringFormatter.newBuilder(hour).append(screen.dayNames[i]).toString();
                        }
                    }
                    Log.i("TEST", "outputCron: " + hour);
                }
                Log.i("TEST", StringFormatter.concatToBuilderThree("getListCron: ", hour, " ").append(App.vehicleId).append(" ").append(screen.scheduleId).toString());
                // A null vehicleId also ends the click silently.
                if (hour != null && App.vehicleId != null) {
                    JSONObject jSONObject = new JSONObject();
                    try {
                        jSONObject.put("cron_expression", hour);
                        // A new schedule sends command_type and vehicle_id. An existing one is
                        // named only by command_schedule_id.
                        if (screen.isCreating) {
                            jSONObject.put("command_type", screen.scheduleType);
                            jSONObject.put("vehicle_id", App.vehicleId);
                        } else {
                            jSONObject.put("command_schedule_id", screen.scheduleId);
                        }
                    } catch (Exception e) {
                        // Returning here happens before the button is disabled, so the screen
                        // stays usable.
                        e.printStackTrace();
                        return;
                    }
                    screen.saveButton.setEnabled(false);
                    screen.saveButton.setText(screen.getResources().getString(R.string.button_wait));
                    ApiService service = ApiClient.getRetrofit(0).create(ApiService.class);
                    String jsonString = jSONObject.toString();
                    Call<String> postChangeCall = (!screen.isCreating) ? service.updateScheduledCommand(jsonString) : service.createScheduledCommand(jsonString);
                    postChangeCall.enqueue(screen);
                    return;
                }
                return;
            }
            resId = R.string.diagnostics_save_error;
        }
        AppUtils.showToast(screen, screen.getString(resId));
    }
}
