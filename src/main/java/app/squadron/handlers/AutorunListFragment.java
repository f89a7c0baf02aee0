/*
 * Shows the vehicle's engine-start or heater schedules in a pull-to-refresh list and opens
 * ComfortAutorunScreen to edit one. The "schedule_type" argument is read in onCreate and fixes
 * which command type is kept. onViewCreated builds the refresh layout, list and adapter. onResume
 * then calls onRefresh, which either parses built-in demo JSON or requests the scheduled commands
 * with this fragment as the Retrofit callback. onResponse and parseSchedules fill the shared items
 * list, and the adapter is then notified.
 */
package app.squadron.handlers;

import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.squadron.App;
import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.squadron.isuzu.R;
import app.squadron.ui.ComfortAutorunScreen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Расписание автозапуска или подогревателя
 *
 */

public class AutorunListFragment extends Fragment implements AdapterView.OnItemClickListener, Callback<String>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list shared with ComfortListAdapter; it is cleared on every refresh, so entries are
     * not duplicated.
     */
    public final ArrayList<ComfortScheduleItem> items = new ArrayList<>();
    /**
     * Stays TYPE_ENGINE_START unless onCreate receives a "schedule_type" argument.
     */
    public ScheduleType scheduleType = ScheduleType.TYPE_ENGINE_START;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Assigned in onViewCreated; onRefresh and parseSchedules use it, so they must run after the
     * view exists.
     */
    public ComfortListAdapter adapter;

    /**
     * The value is matched against each entry's "command_type"; engine start is 1 and heater start
     * is 200.
     */
    public enum ScheduleType {
        TYPE_ENGINE_START(1),
        TYPE_HEATER_START(200);

        public final int value;

        ScheduleType(int value) {
            this.value = value;
        }
    }

    /**
     * Adds the entries that match the current type and vehicle to items. Any exception while
     * reading one entry, such as a non-numeric cron field, skips only that entry. An empty array
     * returns without notifying the adapter.
     */
    public void parseSchedules(JSONArray paramJSONArray) {
        DebugLog.logDebug("manageJSON" + paramJSONArray, getClass());
        if (paramJSONArray.length() == 0)
            return;
        for (int i = 0; i < paramJSONArray.length(); i++) {
            JSONObject jSONObject;
            try {
                jSONObject = paramJSONArray.getJSONObject(i);
                // Entries of any other command type are dropped; the demo entry with type 70 is
                // never shown for either schedule type.
                if (jSONObject.isNull("command_type") ||
                        jSONObject.getInt("command_type") != this.scheduleType.value)
                    continue;
                if (jSONObject.isNull("vehicle_id"))
                    continue;
                // Entries must belong to the current App.vehicleId, compared as strings.
                if (!jSONObject.getString("vehicle_id").equals(App.vehicleId))
                    continue;
                DebugLog.logDebug("dataObj " + jSONObject, getClass());
                // The id, cron string and active flag are all required; if any one is null, the
                // entry is skipped.
                if (jSONObject.isNull("command_schedule_id") ||
                        jSONObject.isNull("cron_expression") ||
                        jSONObject.isNull("is_active"))
                    continue;
                String str1 = jSONObject.getString("cron_expression");
                // Fields are split on single spaces. For "0 30 8 ? * MON", index 1 is "30"
                // (minutes), index 2 is "8" (hours) and index 5 is "MON" (days). Fewer than six
                // fields means the entry is skipped.
                String[] arrayOfString = str1.split(" ");
                if (arrayOfString.length < 6)
                    continue;
                String str2 = arrayOfString[5];
                DebugLog.logDebug(new StringBuilder("parts[5] ").append(str2).toString(), getClass());
                // The hour is passed through AppUtils.convertHoursOffset before it is stored; the
                // minutes are stored unchanged.
                int m = Integer.parseInt(arrayOfString[2]);
                int k = Integer.parseInt(arrayOfString[1]);
                this.items.add(new ComfortScheduleItem(str2,
                        str1,
                        AppUtils.convertHoursOffset(m, false),
                        k,
                        jSONObject.getInt("command_schedule_id"),
                        jSONObject.getBoolean("is_active")));
                continue;
            } catch (Exception ex) {
                ex.printStackTrace();
                continue;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the default engine-start type is kept.
        Bundle bundle = getArguments();
        if (bundle != null) {
            scheduleType = (ScheduleType) bundle.getSerializable("schedule_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_comfort, container, false);
    }


    @Override
    public void onDestroy() {
        DebugLog.logDebug(new StringBuilder("onDestroy").toString(), getClass());
        super.onDestroy();
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        refreshLayout.setRefreshing(false);
        t.printStackTrace();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("TEST", "You clicked Item: " + id + " at position:" + position);
        // Then you start a new Activity via Intent
        Intent intent = new Intent(getContext(), ComfortAutorunScreen.class);
        // Position 0 is the header view added in onViewCreated, so list rows map to items[position
        // - 1]. A header click starts the screen with only the schedule type.
        if (position != 0) {
            ComfortScheduleItem item = items.get(position - 1);
            intent.putExtra("hours", item.hours);
            intent.putExtra("minutes", item.minutes);
            intent.putExtra("days", item.days);
            intent.putExtra("commandScheduleID", item.commandScheduleId);
        }
        intent.putExtra("scheduleType", scheduleType.value);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        DebugLog.logDebug(new StringBuilder("onPause").toString(), getClass());
        super.onPause();
    }

    @Override
    public void onRefresh() {
        Log.i("TEST", "onRefresh");
        // Cleared before either branch so that the reload replaces the list.
        items.clear();
        if (App.demoMode) {
            try {
                // Sample data has three entries with types 1, 70 and 200, all for the current
                // vehicle. Engine-start mode keeps only the first and heater mode only the third.
                JSONArray jsonArray = new JSONArray(
                        "[{\"command_schedule_id\": 170,\"cron_expression\": \"0 30 8 ? * MON\",\"vehicle_id\": \"" + App.vehicleId + "\",\"command_type\": 1,\"is_active\": false,\"description\": null},{\"command_schedule_id\": 178,\"cron_expression\": \"0 7 17 ? * TUE,WED,THU\",\"vehicle_id\": \"" + App.vehicleId + "\",\"command_type\": 70,\"is_active\": false,\"description\": null},{\"command_schedule_id\": 178,\"cron_expression\": \"0 30 17 ? * TUE,WED,THU\",\"vehicle_id\": \"" + App.vehicleId + "\",\"command_type\": 200,\"is_active\": false,\"description\": null}]\n");
                this.parseSchedules(jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshLayout.setRefreshing(false);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
            refreshLayout.isRefreshing();
            refreshLayout.setRefreshing(true);
            ApiService client = ApiClient.getRetrofit(0).create(ApiService.class);
            String localApiKey = App.vehicleId;
            // The request is sent only when a vehicle id is set; it is used as the request key.
            if (localApiKey != null) {
                Call<String> call = client.getScheduledCommand(localApiKey);
                call.enqueue(this);
            }
        }
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        Log.i("TEST", String.valueOf(response.code()));
        Log.i("TEST", response.message());
        Log.i("TEST", response.raw().toString());
        if (response.code() == 200) {
            if (response.body() != null) {
                DebugLog.logDebug(response.body(), getClass());
                JSONArray jsonArray;
                try {
                    // The method of the original request picks the handling: a successful PUT only
                    // shows a save toast, and any other method parses the body as the schedule
                    // array.
                    if (!response.raw().request().method().equals("PUT")) {
                        jsonArray = new JSONArray(response.body());
                        this.parseSchedules(jsonArray);
                    } else {
                        AppUtils.showToast(getContext(), getString(R.string.diagnostics_save_success));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("TEST", "ERROR!");
            }
        } else {
            // Error toasts are shown only while the fragment still has a view.
            if (response.raw().request().method().equals("PUT")) {
                if (getView() != null) {
                    AppUtils.showToast(getContext(), getString(R.string.diagnostics_save_error));
                }
            } else {
                if (getView() != null) {
                    AppUtils.showToast(getContext(), getString(R.string.diagnostics_load_error));
                }
            }
            Log.e("TEST", "ERROR!");
        }
        // Reached on every response path so that the spinner always stops.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        DebugLog.logDebug(new StringBuilder("onResume").toString(), getClass());
        // Runs after onViewCreated, so refreshLayout and adapter already exist when onRefresh uses
        // them.
        this.onRefresh();
        super.onResume();
    }

    @Override
    public void onViewCreated(View paramView, Bundle paramBundle) {
        super.onViewCreated(paramView, paramBundle);
        refreshLayout = (SwipeRefreshLayout) paramView.findViewById(R.id.swipeRefreshLayout);
        // In demo mode pull-to-refresh is turned off; data still loads through onResume.
        if (App.demoMode) {
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setOnRefreshListener(this);
        }
        ListView listView = (ListView) paramView.findViewById(R.id.infoListView);
        // The disabled header takes list position 0, which onItemClick relies on.
        View header = getLayoutInflater().inflate(R.layout.comfort_header, listView, false);
        header.setEnabled(false);
        listView.addHeaderView(header);
        listView.setOnItemClickListener(this);
        View footer = new View(getActivity());
        // The empty footer is added as not selectable, so it takes no click.
        listView.addFooterView(footer, null, false);
        adapter = new ComfortListAdapter(this, this.items);
        listView.setAdapter(adapter);
    }
}
