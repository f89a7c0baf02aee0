/*
 * Runs the speeding-alert settings screen: a switch turns a per-vehicle speed alert on or off, and
 * a slider picks the speed threshold, both backed by a remote alert API. Every request is queued
 * with this activity as its Retrofit callback. onResponse routes each reply by its request URL and
 * by the shared state field, which records the operation under way: 0 idle, 1 initial load, 2
 * disabling, 3 creating, 4 updating. Loading chains templates, rules, actions and vehicle-to-rule
 * links to rebuild the switch and slider; enabling chains rule, action and link creation;
 * disabling deletes the link and the action. Only setLoading(false) puts state back to 0, and the
 * listeners ignore input until it does.
 */
package app.squadron.ui;

import app.squadron.handlers.Refreshable;
import app.squadron.util.DebugLog;
import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;
import app.database.SharedPrefsStorage;
import app.database.SettingsManager;
import app.squadron.util.AppUtils;
import app.squadron.analytics.AnalyticsLogger;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.squadron.App;
import app.squadron.isuzu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScreenSpeeding  extends AppCompatActivity implements Callback<String>, Refreshable
{
    /**
     * Threshold shown under the slider, from 10 to 180 once the slider has been set. It is static,
     * so it outlives a single instance of this screen and seeds the slider's start position in
     * onCreate.
     */
    public static int speedValue = 100;
    /**
     * The switch and slider handlers do nothing unless this is 0. onResponse uses it to tell what
     * a reply means when several operations share one URL.
     */
    public int state = 0;

    /**
     * Ids learnt from the server; null here, or -1 for vehicleToRuleId, means not yet found or
     * created. This decides whether enabling starts with a rule or only an action, and whether
     * disabling deletes a link.
     */
    public String templateId = null;
    public String actionId = null;
    public String ruleId = null;
    public int vehicleToRuleId = -1;
    public TextView speedText;
    /**
     * Ids of fetched actions whose action_type_id is 3, plus any action created here; used to pick
     * out vehicle-to-rule links that belong to this alert.
     */
    public final List<String> actionIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speeding);

        BlockHeader blockHeader = new BlockHeader(this);
        LinearLayout parent = (LinearLayout) findViewById(R.id.parentLayout);
        parent.addView(blockHeader, 0);

        // The VIN is added in parentheses only when it is known and non-empty.
        if (App.carVin == null || App.carVin.isEmpty()) {
            blockHeader.setTitleAndSubtitle(getResources().getString(R.string.notifications_speeding), App.carName);
        }
        else {
            blockHeader.setTitleAndSubtitle(getResources().getString(R.string.notifications_speeding), App.carName + " (" + App.carVin + ")");
        }
        blockHeader.setBackButton(true);

        BlockBottom blockBottom = new BlockBottom(this, 3);
        parent.addView(blockBottom);

        speedText = findViewById(R.id.seekProgressText);

        final Switch daySwitch = (Switch) findViewById(R.id.daySwitch);
        daySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugLog.logDebug("switchers: " + state + " actionID " + actionId, getClass());
                // In demo mode the switch is forced back off. That unchecked callback passes the
                // demo check again and returns, so no request is sent.
                if(App.demoMode){
                    AppUtils.showToast(getBaseContext(), getString(R.string.demo_func_unavailable));
                    daySwitch.setChecked(false);
                    return;
                }

                // This check also keeps the setSwitchChecked calls made from onResponse during a
                // chain from starting another chain.
                if (state != 0) return;

                if (daySwitch.isChecked()) {
                    // With no template no rule can be built, so the switch springs back off.
                    if (templateId == null) {
                        daySwitch.setChecked(false);
                        return;
                    }
                    state = 3;
                    // A rule that already exists is reused, and only a new action and then a link
                    // are created; otherwise the chain starts by creating the rule.
                    if (ruleId == null) createRule(templateId, "Превышение скорости");
                    else createAction("Превышение скорости");
                }
                else {
                    // Both deletes are queued at once, and the state-2 reply to the action delete
                    // clears the loader. When no action id is known, nothing is sent and the
                    // switch simply stays off.
                    if (actionId != null) {
                        state = 2;
                        if (vehicleToRuleId != -1) deleteVehicleToRule(vehicleToRuleId);
                        if (actionId != null) deleteAction(actionId);
                    }
                    else return;
                }
                if (state != 0) setLoading(true);
            }
        });

        final LinearLayout switcherLayout = (LinearLayout) findViewById(R.id.notificationButton);
        // A tap anywhere on the row toggles the switch, which runs the listener above; taps are
        // ignored while busy.
        switcherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state != 0) return;

                final Switch daySwitch = (Switch) findViewById(R.id.daySwitch);
                daySwitch.setChecked(!daySwitch.isChecked());
            }
        });

        SeekBar seekBar = (SeekBar) findViewById(R.id.speedingSeekBar);
        seekBar.setMax(171);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0..171 to speeds 10..180: 0 gives 10 and 1 also gives 10 (1+9), 91
                // gives 100, and 171 gives 180.
                if (progress == 0) progress += 10;
                else progress += 9;
                speedValue = progress;
                speedText.setText(speedValue + " " + getResources().getString(R.string.unit_speed));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the slider saves the threshold. With no rule yet, it runs the same
                // create chain as turning the switch on; otherwise the existing rule is rewritten
                // in state 4. Nothing is sent before a template is known.
                if (templateId == null) return;
                if (ruleId == null) {
                    state = 3;
                    createRule(templateId, "Превышение скорости");
                }
                else {
                    state = 4;
                    updateRule("Превышение скорости");
                }
                setLoading(true);
            }
        });
        // This is the inverse of the mapping above: 100 - 9 = 91. Moving the progress from 0 also
        // fires onProgressChanged, so the speed label is filled in before any data arrives.
        seekBar.setProgress(speedValue - 9);

        // The slider stays disabled until a link is found or created. In demo mode no request is
        // made and the loader is simply hidden.
        setControlsEnabled(false);
        if (App.demoMode){
            setLoading(false);
        }
        else{
            ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
            apiService.getAlertTemplates().enqueue(this);
        }
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        Log.i("TEST", String.valueOf(response.code()));
        Log.i("TEST", response.message());
        Log.i("TEST", response.raw().toString());

        if (response.code() == 200 && response.body() != null) {
            DebugLog.logDebug(response.body(), getClass());

            // An empty template list leaves state at 0 and the controls disabled; otherwise
            // handleTemplates picks the template and starts the load chain.
            if (response.raw().toString().contains("/templates")) {
                try {
                    JSONArray manageTemplatesJSONArray = new JSONArray(response.body());
                    if (manageTemplatesJSONArray.length() == 0) {
                        DebugLog.logDebug("Empty templates", getClass());
                    }
                    else {
                        handleTemplates(manageTemplatesJSONArray);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (response.raw().toString().contains("/rules")) {
                DebugLog.logDebug("rules " + " " + state, getClass());

                // Reply to createRule: the new rule's ids are stored, and the chain goes on to
                // create the action.
                if (state == 3) {
                    String manageRulesJSON = response.body();
                    DebugLog.logDebug("manageRulesJSON", getClass());

                    try {
                        JSONObject jsonObject = new JSONObject(manageRulesJSON);
                        templateId = jsonObject.getString("template_id");
                        ruleId = jsonObject.getString("rule_id");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    DebugLog.logDebug("created rule: " + ruleId + " for template: " + templateId, getClass());

                    if (templateId != null) createAction(getString(R.string.notifications_speeding_text));
                }
                else if (state == 4) {
                    setLoading(false);
                    setSwitchChecked(true);
                }
                else {
                    String manageRulesJSONArray = response.body();
                    DebugLog.logDebug("manageRulesJSONArray " + manageRulesJSONArray, getClass());

                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(manageRulesJSONArray);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    if (jsonArray.length() == 0) {
                        DebugLog.logDebug("Empty rules", getClass());
                    }
                    else {
                        DebugLog.logDebug("vehicleID: " + App.vehicleId, getClass());

                        try {
                            boolean isFound = false;
                            SeekBar seekBar;
                            for (int i=0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // A rule matches when one of its fields is vehicle_id equal to
                                // this vehicle. Its speed field then positions the slider, and the
                                // fields may come in either order. If speed comes first, it is
                                // held in speed until vehicle_id confirms the match. If vehicle_id
                                // comes first, isFound is set and the later speed field applies
                                // it. Example: fields [speed 120, vehicle_id ours] give progress
                                // 111 and this rule's rule_id.
                                if (templateId.equals(jsonObject.getString("template_id"))) {
                                    DebugLog.logDebug("FOUND RULE " + i + ": " + jsonObject.toString(), getClass());

                                    if (!jsonObject.isNull("template")) {
                                        JSONObject tmpJsonObject = jsonObject.getJSONObject("template");
                                        if (!tmpJsonObject.isNull("fields")) {
                                            JSONArray fieldsJsonArray = tmpJsonObject.getJSONArray("fields");
                                            DebugLog.logDebug("fields: " + fieldsJsonArray.toString(), getClass());

                                            int speed = -1;
                                            for (int j=0; j < fieldsJsonArray.length(); j++) {
                                                JSONObject fieldsJsonObject = fieldsJsonArray.getJSONObject(j);

                                                if (!fieldsJsonObject.isNull("name")) {
                                                    String name = fieldsJsonObject.getString("name");
                                                    if (name.equals("speed")) {
                                                        speed = fieldsJsonObject.getInt("value");
                                                        DebugLog.logDebug("speed: " + speed, getClass());
                                                        if (isFound) {
                                                            seekBar = findViewById(R.id.speedingSeekBar);
                                                            seekBar.setProgress(speed - 9);
                                                            ruleId = jsonObject.getString("rule_id");
                                                            break;
                                                        }
                                                    }

                                                    if (name.equals("vehicle_id") && App.vehicleId.equals(fieldsJsonObject.getString("value"))) {
                                                        if (speed != -1) {
                                                            DebugLog.logDebug("speed: " + speed, getClass());
                                                            seekBar = findViewById(R.id.speedingSeekBar);
                                                            seekBar.setProgress(speed - 9);
                                                            ruleId = jsonObject.getString("rule_id");
                                                            isFound = true;
                                                            break;
                                                        }
                                                        else isFound = true;
                                                    }
                                                }
                                            }
                                        }
                                        else DebugLog.logDebug("no fields", getClass());
                                    }
                                    else DebugLog.logDebug("no template", getClass());

                                    // The search stops at the first matching rule; otherwise it
                                    // goes on to later entries for the same template.
                                    if (isFound) break;
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                    fetchActions();
                }
            }
            else if (response.raw().toString().contains("/vehicleToRules")) {
                DebugLog.logDebug("vehicleToRules " + state, getClass());

                // Reply to createVehicleToRule, the last step of enabling. Its id is kept so that
                // disabling can delete the link. The switch is checked before setLoading(false)
                // resets state, so the listener sees a nonzero state and starts nothing.
                if (state == 3) {
                    String manageVtRJSON = response.body();
                    DebugLog.logDebug("manageVtRJSON", getClass());
                    try {
                        JSONObject jsonObject = new JSONObject(manageVtRJSON);
                        vehicleToRuleId = jsonObject.getInt("vehicle_to_rule_id");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    if (state == 3) {
                    setSwitchChecked(true);
                    setLoading(false);
                    }
                }
                else if (state == 1) {
                    String manageVtRJSONArray = response.body();
                    DebugLog.logDebug("manageVtRJSONArray " + actionId + " " + App.vehicleId, getClass());
                    if (ruleId == null) {
                        setLoading(false);
                        return;
                    }

                    try {
                        JSONArray jsonArray = new JSONArray(manageVtRJSONArray);
                        if (jsonArray.length() == 0) {
                            DebugLog.logDebug("Empty vehicleToRules", getClass());
                        }
                        else {
                            for (int i=0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String vehicleId = jsonObject.getString("vehicle_id");
                                String actionId = jsonObject.getString("action_id");
                                String ruleId = jsonObject.getString("rule_id");
                                // The locals shadow the fields here, hence this.ruleId and
                                // this.actionId.
                                if (App.vehicleId.equals(vehicleId) && actionIds.contains(actionId) && this.ruleId.equals(ruleId)) {
                                    DebugLog.logDebug("FOUND " + App.vehicleId + " " + jsonObject, getClass());
                                    this.actionId = actionId;
                                    vehicleToRuleId = jsonObject.getInt("vehicle_to_rule_id");
                                    DebugLog.logDebug("rule_id: " + this.ruleId, getClass());

                                    // The switch is set before setLoading(false) clears state, so
                                    // this programmatic change does not reach the request logic in
                                    // the listener.
                                    setSwitchChecked(true);
                                    break;
                                }
                            }
                        }
                        setLoading(false);
                    }
                    catch (Exception e) {
                        setLoading(false);
                        e.printStackTrace();
                    }
                }
            }
            else if (response.raw().toString().contains("/actions")) {
                DebugLog.logDebug("ACTIONS " + state, getClass());

                // Reply to createAction: the new action id is recorded and then linked to the rule
                // and the vehicle. Without a rule id or a vehicle id the chain stops here and the
                // loader is cleared.
                if (state == 3) {
                    String manageActionsJSON = response.body();
                    DebugLog.logDebug("manageActionsJSON", getClass());
                    String actionID;
                    try {
                        JSONObject jsonObject = new JSONObject(manageActionsJSON);
                        actionID = jsonObject.getString("action_id");
                        if (actionIds.contains(actionID) == false) {
                            actionIds.add(actionID);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    this.actionId = actionID;
                    String ruleID = this.ruleId;
                    if (ruleID == null) {
                        setLoading(false);
                        return;
                    }
                    String userId = App.vehicleId;
                    if (userId == null) {
                        setLoading(false);
                        return;
                    }
                    DebugLog.logDebug("createVehicleToRules: " + userId + " " + actionID + " " + ruleID, getClass());
                    createVehicleToRule(userId, actionID, ruleID);
                }
                else if (state == 1) {
                    String actionsJSONArray = response.body();
                    DebugLog.logDebug("manageActionsJSONArray " + actionsJSONArray, getClass());

                    actionIds.clear();

                    try {
                        JSONArray jsonArray = new JSONArray(actionsJSONArray);
                        if (jsonArray.length() == 0) {
                            DebugLog.logDebug("Empty ActionsJSONArray", getClass());
                        }
                        else {
                            DebugLog.logDebug("ActionsJSONArray length: " + jsonArray.length(), getClass());

                            for (int i=0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                DebugLog.logDebug("ACTION " + i + ": " + jsonObject.toString(), getClass());

                                int actionTypeId = jsonObject.getInt("action_type_id");
                                if (actionTypeId == 3) {
                                    String actionId = jsonObject.getString("action_id");
                                    if (actionIds.contains(actionId) == false) {
                                        actionIds.add(actionId);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fetchVehicleToRules();
                }
                else if (state == 2) {
                    setLoading(false);
                }
            }
        }
        else {
            Log.e("TEST", "ERROR!");
            setLoading(false);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        t.printStackTrace();
        setLoading(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.logScreen("NotificationSettingsSpeeding", this.getClass().getSimpleName());
    }

    /**
     * Builds an action with action_type_id 3, the type the load step collects. Its title is the
     * car name and VIN: name "Truck" with a null VIN gives "Truck ". Its recipient is the stored
     * NUMBER value or an empty string. Without a device token, the switch is turned back off and
     * the chain ends before any request.
     */
    public void createAction(String text) {
        ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);

        if (App.deviceToken == null) {
            setSwitchChecked(false);
            setLoading(false);
            return;
        }

        DebugLog.logDebug("deviceToken create: " + App.deviceToken, getClass());

        SettingsManager settingsManager = new SettingsManager(new SharedPrefsStorage(App.getAppContext()));

        String name;
        if (App.carName == null && App.carVin == null) {
            name = "Fleet Android";
        }
        else {
            String emailStringConcat = (App.carName == null) ? "" : (App.carName + " ");
            String lastNameConcat = (App.carVin == null) ? "" : App.carVin;
            name = emailStringConcat + lastNameConcat;
        }
        DebugLog.logDebug("actionTitle: " + name, getClass());

        JSONObject params;

        try {
            params = new JSONObject();
            params.put("name", name);
            params.put("action_type_id", 3);

            if (settingsManager.storage.hasKey("NUMBER")) {
                params.put("message_to", settingsManager.storage.getString("NUMBER"));
            }
            else {
                params.put("message_to", "");
            }

            params.put("message_text", text);
            params.put("message_to_additional", "");
            params.put("scheduling_time_from", "");
            params.put("scheduling_time_to", "");
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        DebugLog.logDebug("createAction: " + params, getClass());

        apiService.createAlertAction(params.toString()).enqueue(ScreenSpeeding.this);
    }

    /**
     * Sends the vehicle, the speed and an allowed_speed five below it; 100 gives 95. The reply is
     * handled in the state-3 branch of onResponse.
     */
    public void createRule(String templateID, String title) {
        DebugLog.logDebug("createRule: " + title, getClass());
        ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);

        JSONObject params;
        try {
            params = new JSONObject();
            params.put("template_id", templateID);
            params.put("name", title);
            params.put("description", title);

            JSONArray jsonArray = new JSONArray();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("template_id", templateID);
            jsonObject.put("name", "vehicle_id");
            jsonObject.put("value", App.vehicleId);
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("template_id", templateID);
            jsonObject.put("name", "speed");
            jsonObject.put("value", speedValue);
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("template_id", templateID);
            jsonObject.put("name", "allowed_speed");
            jsonObject.put("value", speedValue - 5);
            jsonArray.put(jsonObject);

            params.put("fields", jsonArray);
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        DebugLog.logDebug("createRule: " + params, getClass());

        apiService.createAlertRule(params.toString()).enqueue(ScreenSpeeding.this);
    }

    /**
     * Same body as createRule, but built from the templateId field and sent against the existing
     * ruleId; it is reached only when ruleId is known.
     */
    void updateRule(String title) {
        DebugLog.logDebug("updateRule: " + title, getClass());
        ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);

        JSONObject params;
        try {
            params = new JSONObject();
            params.put("template_id", templateId);
            params.put("name", title);
            params.put("description", title);

            JSONArray jsonArray = new JSONArray();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("template_id", templateId);
            jsonObject.put("name", "vehicle_id");
            jsonObject.put("value", App.vehicleId);
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("template_id", templateId);
            jsonObject.put("name", "speed");
            jsonObject.put("value", speedValue);
            jsonArray.put(jsonObject);

            jsonObject = new JSONObject();
            jsonObject.put("template_id", templateId);
            jsonObject.put("name", "allowed_speed");
            jsonObject.put("value", speedValue - 5);
            jsonArray.put(jsonObject);

            params.put("fields", jsonArray);
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        DebugLog.logDebug("updateRule: " + params, getClass());

        apiService.updateAlertRule(ruleId, params.toString()).enqueue(ScreenSpeeding.this);
    }

    public final void fetchActions() {
        ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
        apiService.getAlertActions().enqueue(ScreenSpeeding.this);
    }

    /**
     * Its reply carries the vehicle_to_rule_id that disabling later deletes.
     */
    public void createVehicleToRule(String vehicleId, String actionId, String ruleId) {
        ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);

        JSONObject params;
        try {
            params = new JSONObject();
            params.put("vehicle_id", vehicleId);
            params.put("action_id", actionId);
            params.put("rule_id", ruleId);
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }

        apiService.createVehicleToRule(params.toString()).enqueue(ScreenSpeeding.this);
    }

    void deleteVehicleToRule(int vehicleToRule) {
        ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
        apiService.deleteVehicleToRule(vehicleToRule).enqueue(ScreenSpeeding.this);
    }

    void deleteAction(String actionId) {
        ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
        apiService.deleteAlertAction(actionId).enqueue(ScreenSpeeding.this);
    }

    public final void fetchVehicleToRules() {
        ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
        apiService.getVehicleToRules().enqueue(ScreenSpeeding.this);
    }

    /**
     * Takes the first template whose type_id is 4 and starts the load chain in state 1 by fetching
     * rules. If no template matches, no request follows, state stays 0 and the controls stay
     * disabled.
     */
    public void handleTemplates(JSONArray manageTemplatesJSONArray) {
        DebugLog.logDebug("manageTemplatesJSON " + manageTemplatesJSONArray, getClass());
        try {
            for (int i=0; i < manageTemplatesJSONArray.length(); i++) {
            JSONObject jsonObject = manageTemplatesJSONArray.getJSONObject(i);
            if (jsonObject.getInt("type_id") == 4) {
                this.templateId = jsonObject.getString("template_id");
                DebugLog.logDebug("FOUND templateID: " + this.templateId + " " + jsonObject, getClass());
                if (this.templateId != null) {
                    this.state = 1;
                    setLoading(true);
                }

                DebugLog.logDebug("getRules", getClass());
                ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
                apiService.getAlertRules().enqueue(ScreenSpeeding.this);
                return;
            }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checking the switch also enables the slider and its labels, and unchecking disables them, so
     * the threshold can be changed only while the alert is on.
     */
    public void setSwitchChecked(boolean state) {
        Switch daySwitch = (Switch) findViewById(R.id.daySwitch);
        daySwitch.setChecked(state);
        setControlsEnabled(state);
    }

    /**
     * Swaps the switch for a spinner. The true branch keeps the caller's state and disables the
     * controls. The false branch shows the switch again and resets state to 0, which unlocks the
     * listeners.
     */
    public void setLoading(boolean isLoading) {
        Switch daySwitch = (Switch) findViewById(R.id.daySwitch);
        ProgressBar switcherLoader = (ProgressBar) findViewById(R.id.switcherLoader);
        if (isLoading) {
            switcherLoader.setVisibility(View.VISIBLE);
            daySwitch.setVisibility(View.GONE);
            setControlsEnabled(false);
        }
        else {
            switcherLoader.setVisibility(View.GONE);
            daySwitch.setVisibility(View.VISIBLE);
            state = 0;
        }
    }

    /**
     * When disabled, the speed label and title take the theme's disabled colour instead of the
     * normal text colour.
     */
    public void setControlsEnabled(boolean state) {
        TextView speedingTitle = (TextView) findViewById(R.id.speedingPointerTitle);
        SeekBar seekBar = (SeekBar) findViewById(R.id.speedingSeekBar);
        seekBar.setEnabled(state);
        if (state) {
            speedText.setTextColor(AppUtils.getThemeValue(ScreenSpeeding.this, android.R.attr.textColor));
            speedingTitle.setTextColor(AppUtils.getThemeValue(ScreenSpeeding.this, android.R.attr.textColor));
        }
        else {
            speedText.setTextColor(AppUtils.getThemeValue(ScreenSpeeding.this, R.attr.disabled_color));
            speedingTitle.setTextColor(AppUtils.getThemeValue(ScreenSpeeding.this, R.attr.disabled_color));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        refresh();
    }

    @Override
    public void refresh() {
        Switch daySwitch = (Switch) findViewById(R.id.daySwitch);
        DebugLog.logDebug("daySwitch: " + daySwitch.isChecked(), getClass());

        if (state == 0 && this.templateId != null) {

        Intent intent = new Intent(this, ScreenNotification.class);
        intent.putExtra("switchType", (int) 3);
        intent.putExtra("switchValue", daySwitch.isChecked());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        }
        finish();
    }
}
