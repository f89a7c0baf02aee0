/*
 * Manages the refuelling alert for the current vehicle: a switch turns the alert on or off, and a
 * seek bar sets its sensitivity level from 1 to 18. Every network reply comes back to the one
 * onResponse, which picks a branch by a path fragment of the request URL and by setFlow, the
 * shared step marker (0 idle, 1 initial load, 2 removal, 3 creation, 4 rule update). The initial
 * load chains templates, rules, actions and vehicle-to-rule links in that order, and each reply
 * enqueues the next request. Creation chains rule, action and link in the same way.
 * setLoading(false) ends any chain by setting setFlow back to 0, which lets the switch listener
 * act on input again.
 */
package app.squadron.ui;

import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.squadron.analytics.AnalyticsLogger;
import app.squadron.api.ApiService;
import app.squadron.api.ApiClient;
import app.database.SettingsManager;
import app.database.SharedPrefsStorage;
import app.squadron.handlers.Refreshable;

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

public class ScreenRefuelling extends AppCompatActivity implements Callback<String>, Refreshable {
    /**
     * Shows the current sensitivity level, kept equal to seek bar progress + 1 by the seek bar
     * listener.
     */
    public TextView mSeekBarProgressText;
    /**
     * Level sent in the sensitivity_level field of every rule body built by createRule and
     * updateRule. Being static, it is shared by every instance of this screen.
     */
    public static int sensitiveLevelSeek = 6;
    /**
     * Server ids for the matched template, action and rule. Null means not yet known; the lookup
     * replies and the creation replies fill them in as they arrive.
     */
    public String mTemplateID = null;
    public String mActionID = null;
    public String mRuleID = null;
    /**
     * -1 means no vehicle-to-rule link is known, so switching off skips deleteVehicleToRule.
     */
    public int mVehicleToRuleID = -1;

    /**
     * Ids of the server actions with action_type_id 3, plus any created here. A link only counts
     * as this vehicle's alert when its action id is in this list.
     */
    public final List<String> mActionsList = new ArrayList<>();
    /**
     * While nonzero, the switch listener and the notification button ignore input, so setChecked
     * calls made inside a chain do not start new requests.
     */
    public int setFlow = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refuelling);
        // The header is inserted at index 0 so it sits above the layout's own content.
        BlockHeader header = new BlockHeader(this);
        LinearLayout parentLayout = findViewById(R.id.parentLayout);
        parentLayout.addView(header, 0);
        // With a plate the subtitle reads name then plate in parentheses; otherwise it is the car
        // name alone.
        if (App.carPlate != null && !App.carPlate.isEmpty()) {
            header.setTitleAndSubtitle(getResources().getString(R.string.notifications_refuelling), App.carName + " (" + App.carPlate + ")");
        } else {
            header.setTitleAndSubtitle(getResources().getString(R.string.notifications_refuelling), App.carName);
        }
        header.setBackButton(true);
        parentLayout.addView(new BlockBottom(this, 3));

        mSeekBarProgressText = findViewById(R.id.seekProgressText);


        final Switch daySwicher = findViewById(R.id.daySwitch);
        daySwicher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugLog.log("switchers: " + setFlow + " actionID " + mActionID, getClass());
                // In demo mode no request is sent and the switch is forced back off.
                if (App.demoMode) {
                    AppUtils.showToast(getBaseContext(), getString(R.string.demo_func_unavailable));
                    daySwicher.setChecked(false);
                    return;
                }
                // A chain is already running. This also swallows the listener calls caused by
                // setSwitchState inside a chain.
                if (setFlow != 0) return;
                if (daySwicher.isChecked()) {
                    // Without a template no rule can be created, so the switch reverts.
                    if (mTemplateID == null) {
                        daySwicher.setChecked(false);
                        return;
                    }
                    setFlow = 3;
                    // Without a rule the chain starts at createRule, whose reply calls
                    // createAction. With a rule, only the action and the link are created.
                    if (mRuleID == null) {
                        createRule(mTemplateID, getResources().getString(R.string.notifications_refuelling));
                    } else {
                        createAction(getResources().getString(R.string.notifications_refuelling));
                    }
                } else {
                    // With no action id there is nothing to unlink. The switch only flips off and
                    // no loader is shown. Flow 2 clears the loader when the action delete
                    // response arrives.
                    if (mActionID != null) {
                        setFlow = 2;
                        // A -1 id means the lookup found no link, so only the action is deleted.
                        if (mVehicleToRuleID != -1) deleteVehicleToRule(mVehicleToRuleID);
                        if (mActionID != null) deleteAlertAction(mActionID);
                    } else return;
                }
                // Reached only when a chain was started; the early returns above leave the loader
                // hidden.
                if (setFlow != 0) setLoading(true);
            }
        });
        LinearLayout notifBtn = findViewById(R.id.notificationButton);
        notifBtn.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while busy. Toggling the switch here runs the same listener as
                // a direct tap.
                if (setFlow != 0) return;

                daySwicher.setChecked(!daySwicher.isChecked());
            }
        });

        SeekBar seekBar = findViewById(R.id.speedingSeekBar);
        // Max 17 with the +1 mapping gives levels 1 to 18, so progress 4 is shown and sent as 5.
        seekBar.setMax(17);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also runs for setProgress calls made by the rule lookup, so
                // sensitiveLevelSeek follows the stored value.
                sensitiveLevelSeek = progress + 1;
                mSeekBarProgressText.setText("" + sensitiveLevelSeek);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only a finished drag sends anything. With no rule yet the full creation chain runs
            // (flow 3); otherwise only the rule's fields are rewritten (flow 4).
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mTemplateID == null) return;
                if (mRuleID == null) {
                    setFlow = 3;
                    createRule(mTemplateID, getResources().getString(R.string.notifications_refuelling));
                } else {
                    setFlow = 4;
                    updateRule(mTemplateID, mRuleID, getResources().getString(R.string.notifications_refuelling));
                }
                setLoading(true);
            }
        });
        // Under the +1 mapping, progress 2 is level 3 until a stored rule moves it.
        seekBar.setProgress(2);

        // The seek bar stays disabled until setSwitchState(true) confirms an active alert.
        setSeekBarEnabled(false);

        // In demo mode no request is sent and the loader is hidden.
        if (App.demoMode) {
            setLoading(false);
            return;
        }
        // First request of the initial load. Its reply lands in the /templates branch of
        // onResponse.
        ApiService rt = ApiClient.getRetrofit(0).create(ApiService.class);
        rt.getAlertTemplates().enqueue(this);
    }

    /**
     * Single callback for every request this screen enqueues. It chooses the handler from the path
     * in the raw request line and then from setFlow, so one URL fragment can mean a lookup, a
     * creation or a deletion.
     */
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        Log.i("TEST", String.valueOf(response.code()));
        Log.i("TEST", response.message());
        Log.i("TEST", response.raw().toString()); //response for print
        // A non-200 code or an empty body falls to the else branch, which resets setFlow and so
        // ends whatever chain was running.
        if (response.code() == 200 && response.body() != null) {
            DebugLog.log(response.body(), getClass());
            // contains is case-sensitive, so /vehicleToRules URLs do not match the /rules test
            // below.
            if (response.raw().toString().contains("/templates")) {
                try {
                    JSONArray jArray = new JSONArray(response.body()); // string to jsonarray var
                    // With no templates nothing further is requested.
                    if (jArray.length() == 0) DebugLog.log("Empty templates", getClass());
                    else manageTemplatesJSONArray(jArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (response.raw().toString().contains("/rules")) {
                DebugLog.log("rules  " + setFlow, getClass());
                // Flow 3: this is the reply to createRule, a single object rather than an array.
                if (setFlow == 3) {
                    String rulesJSON = response.body();
                    DebugLog.log("manageRulesJSON", getClass());
                    try {
                        JSONObject jsonObject = new JSONObject(rulesJSON);
                        // The returned ids replace the cached ones before the chain moves on to
                        // createAction.
                        mTemplateID = jsonObject.getString("template_id");
                        mRuleID = jsonObject.getString("rule_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    DebugLog.log("created rule: " + mRuleID + " for template: " + mTemplateID, getClass());
                    if (mTemplateID != null) {
                        createAction(getResources().getString(R.string.notifications_refuelling));
                    }
                } else if (setFlow == 4) {
                    // setLoading(false) runs first, so setFlow is 0 when the switch is set.
                    // setChecked(true) on a switch that is already checked does not fire the
                    // listener. The call also re-enables the seek bar that setLoading(true)
                    // disabled.
                    setLoading(false);
                    setSwitchState(true);
                } else {
                    // Flow 1 lookup: find this vehicle's rule for the refuelling template and
                    // restore its sensitivity.
                    String jsonStr = response.body();
                    DebugLog.log("manageRulesJSONArray " + jsonStr, getClass());
                    JSONArray jArray;
                    try {
                        jArray = new JSONArray(jsonStr); // string to jsonarray var
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // No rules means no alert, so the chain ends here with the switch off and no
                    // actions fetched.
                    if (jArray.length() == 0) {
                        DebugLog.log("Empty rules", getClass());
                        setLoading(false);
                    } else {   //array len > 0

                        DebugLog.log("vehicleID: " + App.vehicleId, getClass());

                        // Becomes true once a vehicle_id field matches App.vehicleId.
                        boolean foundValues = false;
                        try {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObj = jArray.getJSONObject(i);
                                DebugLog.log("RULE " + i + ": " + jObj.toString(), getClass());
                                String templateID = jObj.getString("template_id");
                                // Only rules built on the template chosen by
                                // manageTemplatesJSONArray are examined.
                                if (mTemplateID.equals(templateID)) {
                                    DebugLog.log("FOUND RULE " + i + ": " + jObj.toString(), getClass());
                                    if (!jObj.isNull("template")) {
                                        JSONObject tmplObj = jObj.getJSONObject("template");
                                        if (!tmplObj.isNull("fields")) {
                                            JSONArray tmplFields = tmplObj.getJSONArray("fields");
                                            DebugLog.log("fields: " + tmplFields.toString(), getClass());
                                            // slv stays -1 until a sensitivity_level field is
                                            // read.
                                            int slv = -1;
                                            for (int i2 = 0; i2 < tmplFields.length(); i2++) {
                                                JSONObject fieldsObj = tmplFields.getJSONObject(i2);
                                                if (!fieldsObj.isNull("name")) {
                                                    String fieldName = fieldsObj.getString("name");
                                                    // Fields may come in either order. If vehicle_id
                                                    // already matched, this field completes the match
                                                    // here; otherwise slv is kept for the vehicle_id
                                                    // check below.
                                                    if (fieldName.equals("sensitivity_level")) {
                                                        slv = fieldsObj.getInt("value");
                                                        DebugLog.log("sensitivity_level: " + slv, getClass());
                                                        if(foundValues) {
                                                            SeekBar seekBar = findViewById(R.id.speedingSeekBar);
                                                            // For example, slv 5 gives progress 4, and the
                                                            // listener then shows 5 and stores it in
                                                            // sensitiveLevelSeek.
                                                            seekBar.setProgress(slv - 1);
                                                            mRuleID = jObj.getString("rule_id");
                                                            break;
                                                        }
                                                    }
                                                    if (fieldName.equals("vehicle_id")) {
                                                        // If sensitivity was read earlier, the match
                                                        // completes now. If not, foundValues alone records
                                                        // the vehicle match and the scan continues for
                                                        // sensitivity_level.
                                                        if (App.vehicleId.equals(fieldsObj.getString("value"))) {
                                                            if(slv!=-1){
                                                                DebugLog.log("sensitivity_level: " + slv, getClass());
                                                                SeekBar seekBar = findViewById(R.id.speedingSeekBar);
                                                                seekBar.setProgress(slv - 1);
                                                                mRuleID = jObj.getString("rule_id");
                                                                foundValues = true;
                                                                break;
                                                            }
                                                            foundValues = true;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            DebugLog.log("no fields", getClass());
                                        }
                                    } else {
                                        DebugLog.log("no template", getClass());
                                    }
                                    // The inner breaks leave only the field loop; this stops the
                                    // rule loop at the first vehicle match. mRuleID is set only if
                                    // a sensitivity_level field was also present.
                                    if (foundValues) break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Actions are fetched whether or not a rule matched. With mRuleID still
                        // null, the link step below just ends the chain.
                        ApiService rt = ApiClient.getRetrofit(0).create(ApiService.class);
                        rt.getAlertActions().enqueue(this);
                    }
                }
            } else if (response.raw().toString().contains("/vehicleToRules")) {
                DebugLog.log("vehicleToRules " + setFlow, getClass());
                // Flow 1, last step: find the link that ties this vehicle, one of the collected
                // actions and the matched rule.
                if (setFlow == 1) {
                    String jsonStr = response.body();
                    DebugLog.log("manageVtRJSONArray " + mActionID + " " + App.vehicleId, getClass());
                    // Without a rule id no link can match, so only the loader is cleared.
                    if (mRuleID != null) {
                        try {
                            JSONArray jArray = new JSONArray(jsonStr);
                            if (jArray.length() == 0) {
                                DebugLog.log("Empty vehicleToRules", getClass());
                            } else {   //array len > 0

                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jObj = jArray.getJSONObject(i);
                                    String vehicleID = jObj.getString("vehicle_id");
                                    String actionID = jObj.getString("action_id");
                                    String ruleID = jObj.getString("rule_id");
                                    // All three ids must match. A link for another vehicle or for
                                    // an action of another type is skipped.
                                    if (App.vehicleId.equals(vehicleID) && mActionsList.contains(actionID) && mRuleID.equals(ruleID)) {
                                        DebugLog.log("FOUND " + App.vehicleId + " " + jObj, getClass());
                                        mActionID = actionID;
                                        mVehicleToRuleID = jObj.getInt("vehicle_to_rule_id");
                                        DebugLog.log("rule_id: " + mRuleID, getClass());
                                        // Called before setLoading(false), so setFlow is still 1
                                        // and the listener ignores this setChecked.
                                        setSwitchState(true);
                                        break;
                                    }
                                }
                            }
                            // Flow 1 ends here whether or not a link matched. A miss leaves the
                            // switch off.
                            setLoading(false);
                            return;
                        } catch (Exception e) {
                            setLoading(false);
                            e.printStackTrace();
                            return;
                        }
                    }
                    setLoading(false);
                } else if (setFlow == 3) {
                    // Flow 3, last step: the reply to createVehicleToRule.
                    String jsonStr = response.body();
                    DebugLog.log("manageVtRJSON", getClass());
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // The stored id lets a later switch-off delete this link.
                        mVehicleToRuleID = jsonObject.getInt("vehicle_to_rule_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (setFlow == 3) {
                        setSwitchState(true);
                        setLoading(false);
                    }
                }
            } else if (response.raw().toString().contains("/actions")) {
                DebugLog.log("ACTIONS " + setFlow, getClass());
                // Flow 1: rebuild the list of candidate action ids before the link lookup.
                if (setFlow == 1) {
                    String jsonStr = response.body();
                    DebugLog.log("manageActionsJSONArray " + jsonStr, getClass());
                    // Cleared so the list reflects only this fetch.
                    mActionsList.clear();
                    try {
                        JSONArray jArray = new JSONArray(jsonStr); // string to jsonarray var
                        if (jArray.length() == 0) {
                            DebugLog.log("Empty ActionsJSONArray", getClass());
                            // Even with no actions the link lookup runs; it then finds nothing and
                            // ends the chain.
                            loadVehicleToRules();
                            return;
                        } else {   //array len > 0
                            DebugLog.log("ActionsJSONArray length: " + jArray.length(), getClass());
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObj = jArray.getJSONObject(i);
                                DebugLog.log("ACTION " + i + ": " + jObj.toString(), getClass());
                                int typeID = jObj.getInt("action_type_id");
                                // Only type 3 actions are candidates, the same type that
                                // createAction creates.
                                if (typeID == 3) {
                                    String actionID = jObj.getString("action_id");
                                    if (!mActionsList.contains(actionID)) {
                                        mActionsList.add(actionID);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached after a full scan and also after a parse error, so the chain still
                    // continues to the link lookup.
                    loadVehicleToRules();
                } else if (setFlow == 3) {
                    // Flow 3: the reply to createAction, carrying the new action id.
                    String jsonStr = response.body();
                    DebugLog.log("manageActionsJSON", getClass());
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        mActionID = jsonObject.getString("action_id");
                        // Added so later lookups treat the new action as one of this screen's.
                        if (!mActionsList.contains(mActionID)) {
                            mActionsList.add(mActionID);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // A link body needs both the rule and the vehicle id. Without them the chain
                    // ends here and the switch is left as the user set it.
                    if (mRuleID != null && App.vehicleId != null) {
                        DebugLog.log("createVehicleToRules: " + App.vehicleId + " " + mActionID + " " + mRuleID, getClass());
                        //add contact to rule
                        ApiService rt = ApiClient.getRetrofit(0).create(ApiService.class);
                        JSONObject bodyObj;
                        try {
                            bodyObj = new JSONObject();
                            bodyObj.put("vehicle_id", App.vehicleId);
                            bodyObj.put("action_id", mActionID);
                            bodyObj.put("rule_id", mRuleID);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        rt.createVehicleToRule(bodyObj.toString()).enqueue(this);
                        // Returning keeps the loader up until the link reply arrives.
                        return;
                    }
                    setLoading(false);
                } else if (setFlow == 2) {
                    // The action delete reply closes the removal chain. The link delete reply hits
                    // /vehicleToRules with flow 2, which has no branch there.
                    setLoading(false);
                }
            }
        } else {
            // Any chain stops here with setFlow reset. The switch keeps whatever state the user
            // gave it.
            Log.e("TEST", "ERROR!");
            setLoading(false);
        }
    }

    /**
     * Its reply reaches the /vehicleToRules branch, which only handles flows 1 and 3.
     */
    public final void loadVehicleToRules() {
        ApiService rt = ApiClient.getRetrofit(0).create(ApiService.class);
        rt.getVehicleToRules().enqueue(this);
    }

    /**
     * Picks the first template with type_id 18, enters flow 1 and requests the rules. If no entry
     * has that type, nothing else is requested and setFlow stays 0.
     */
    public void manageTemplatesJSONArray(JSONArray arr) {
        DebugLog.log("manageTemplatesJSON " + arr, getClass());

        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jObj = arr.getJSONObject(i);
                int typeID = jObj.getInt("type_id");
                if (typeID == 18) {
                    mTemplateID = jObj.getString("template_id");
                    DebugLog.log("FOUND templateID: " + mTemplateID + " " + jObj.toString(), getClass());
                    if (mTemplateID != null) {
                        // Flow 1 routes the following rules, actions and links replies to their
                        // lookup branches.
                        setFlow = 1;
                        setLoading(true);
                    }
                    DebugLog.log("getRules", getClass());
                    ApiService rt = ApiClient.getRetrofit(0).create(ApiService.class);
                    rt.getAlertRules().enqueue(this);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A transport failure ends any chain the same way a non-200 reply does.
     */
    @Override
    public void onFailure(Call<String> call, Throwable t) {
        t.printStackTrace();
        setLoading(false);
    }


    /**
     * Builds a rule for this vehicle with the current sensitiveLevelSeek, using the alert name for
     * both name and description. The reply is handled by the /rules branch under flow 3.
     */
    public void createRule(String templateID, String actionName) {
        ApiService rt = ApiClient.getRetrofit(0).create(ApiService.class);
        JSONObject bodyObj;
        try {
            bodyObj = new JSONObject();
            bodyObj.put("template_id", templateID);
            bodyObj.put("name", actionName);
            bodyObj.put("description", actionName);
            JSONArray fieldArray = new JSONArray();
            JSONObject fieldObject = new JSONObject();
            fieldObject.put("template_id", templateID);
            fieldObject.put("name", "vehicle_id");
            fieldObject.put("value", App.vehicleId);
            fieldArray.put(fieldObject);
            fieldObject = new JSONObject();
            fieldObject.put("template_id", templateID);
            fieldObject.put("name", "sensitivity_level");
            fieldObject.put("value", sensitiveLevelSeek);
            fieldArray.put(fieldObject);
            bodyObj.put("fields", fieldArray);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        DebugLog.log("createRule " + bodyObj, getClass());
        rt.createAlertRule(bodyObj.toString()).enqueue(this);
    }

    /**
     * Sends the same body as createRule, but to the existing rule id. The reply is handled by the
     * /rules branch under flow 4.
     */
    void updateRule(String templateID, String ruleID, String actionName) {
        ApiService rt = ApiClient.getRetrofit(0).create(ApiService.class);
        JSONObject bodyObj;
        try {
            bodyObj = new JSONObject();
            bodyObj.put("template_id", templateID);
            bodyObj.put("name", actionName);
            bodyObj.put("description", actionName);
            JSONArray fieldArray = new JSONArray();
            JSONObject fieldObject = new JSONObject();
            fieldObject.put("template_id", templateID);
            fieldObject.put("name", "vehicle_id");
            fieldObject.put("value", App.vehicleId);
            fieldArray.put(fieldObject);
            fieldObject = new JSONObject();
            fieldObject.put("template_id", templateID);
            fieldObject.put("name", "sensitivity_level");
            fieldObject.put("value", sensitiveLevelSeek);
            fieldArray.put(fieldObject);
            bodyObj.put("fields", fieldArray);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        DebugLog.log("createRule " + bodyObj, getClass());
        rt.updateAlertRule(ruleID, bodyObj.toString()).enqueue(this);
    }


    /**
     * Creates a type 3 action for this device. Its reply, handled under flow 3, carries the action
     * id needed to link vehicle, action and rule.
     */
    public void createAction(String actionName) {
        ApiService rt = ApiClient.getRetrofit(0).create(ApiService.class);
        String fcmToken = App.deviceToken;
        // Without a device token no action is created. setSwitchState(false) runs while setFlow is
        // nonzero, so the listener ignores it; setLoading(false) then returns to idle.
        if (fcmToken == null) {
            setSwitchState(false);
            setLoading(false);
            return;
        }
        DebugLog.log("deviceToken create: " + fcmToken, getClass());
        SettingsManager settingsManager = new SettingsManager(new SharedPrefsStorage(App.getAppContext()));
        String contactName;
        // For example, name Truck and plate AB1 give "Truck AB1", and a null name with plate AB1
        // gives "AB1". When both are null a fixed default label is used.
        if (App.carName == null && App.carPlate == null) contactName = "Fleetline Android";
        else {
            contactName = (App.carName == null ? "" : App.carName + " ") + (App.carPlate == null ? "" : App.carPlate);
        }
        DebugLog.log("actionTitle: " + contactName, getClass());
        JSONObject bodyObj;
        try {
            bodyObj = new JSONObject();
            bodyObj.put("name", contactName);
            // Type 3 is the action type that the flow 1 lookup collects.
            bodyObj.put("action_type_id", 3);
            // The number comes from the stored NUMBER setting, or is empty when that key is
            // absent.
            if (settingsManager.storage.hasKey("NUMBER"))
                bodyObj.put("message_to", settingsManager.storage.getString("NUMBER"));
            else bodyObj.put("message_to", "");
            bodyObj.put("message_text", actionName);
            bodyObj.put("message_to_additional", "");
            bodyObj.put("scheduling_time_from", "");
            bodyObj.put("scheduling_time_to", "");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        DebugLog.log("createAction: " + bodyObj, getClass());
        rt.createAlertAction(bodyObj.toString()).enqueue(this);
    }

    /**
     * The reply arrives with setFlow 2 in the /vehicleToRules branch, which takes no action for
     * it.
     */
    private void deleteVehicleToRule(int vtrID) {
        ApiService rt = ApiClient.getRetrofit(0).create(ApiService.class);
        rt.deleteVehicleToRule(vtrID).enqueue(this);
    }

    /**
     * Its reply, in the /actions branch under flow 2, clears the loader.
     */
    private void deleteAlertAction(String actionID) {
        ApiService rt = ApiClient.getRetrofit(0).create(ApiService.class);
        rt.deleteAlertAction(actionID).enqueue(this);
    }

    /**
     * When idle with a known template, reopens ScreenNotification with switchType 1 and the
     * current switch state, clearing activities above it. This screen finishes in every case.
     */
    @Override
    public void refresh() {
        Switch daySwicher = findViewById(R.id.daySwitch);
        DebugLog.log("daySwitch: " + daySwicher.isChecked(), getClass());
        if (setFlow == 0 && mTemplateID != null) {
            Intent intent = new Intent(this, ScreenNotification.class);
            intent.putExtra("switchType", 1);
            intent.putExtra("switchValue", daySwicher.isChecked());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * super runs first, then refresh may start ScreenNotification and finishes this screen.
     */
    @Override
    public void onBackPressed() { // action triggered when Back key is pressed
        super.onBackPressed();
        refresh();
    }

    /**
     * The loader replaces the switch while a request chain runs.
     */
    public void setLoading(boolean loading) {
        Switch daySwicher = findViewById(R.id.daySwitch);
        ProgressBar progressBar = findViewById(R.id.switcherLoader);
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            daySwicher.setVisibility(View.GONE);
            setSeekBarEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            daySwicher.setVisibility(View.VISIBLE);
            // Every chain ends here. The seek bar is not touched, so after a switch-off it stays
            // disabled until setSwitchState(true).
            setFlow = 0;
        }
    }

    /**
     * Also enables or disables the seek bar, so sensitivity can be changed only while the alert is
     * on.
     */
    public void setSwitchState(boolean state) {
        Switch daySwicher = findViewById(R.id.daySwitch);
        daySwicher.setChecked(state);
        setSeekBarEnabled(state);
    }

    /**
     * Both the level text and its title take the theme's text colour when enabled and the disabled
     * colour otherwise.
     */
    public void setSeekBarEnabled(boolean state) {
        TextView title = findViewById(R.id.impactPointerTitle);
        SeekBar seekBar = findViewById(R.id.speedingSeekBar);
        seekBar.setEnabled(state);
        if (state) {
            mSeekBarProgressText.setTextColor(AppUtils.getThemeValue(this, android.R.attr.textColor));
            title.setTextColor(AppUtils.getThemeValue(this, android.R.attr.textColor));
        } else {
            mSeekBarProgressText.setTextColor(AppUtils.getThemeValue(this, R.attr.disabled_color));
            title.setTextColor(AppUtils.getThemeValue(this, R.attr.disabled_color));
        }
    }

    /**
     * Each time the screen comes to the front, it is logged under a fixed screen name together
     * with the class name.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.logScreen("NotificationSettingsRefuelling", getClass().getSimpleName());
    }
}
