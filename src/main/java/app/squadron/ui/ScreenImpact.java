/*
 * Shows and edits one vehicle's impact alert: a switch turns it on or off, and a seek bar sets its
 * strength from 1 to 10. On start it runs a chain of Retrofit calls (templates, then rules, then
 * actions, then vehicle-to-rule links), and onResponse routes each reply by a URL substring and by
 * the integer state, then sends the next request. The fields templateId, ruleId, actionId,
 * vehicleToRuleId and actionIds carry what earlier replies found into later steps. state is 1
 * while loading, 2 while deleting, 3 while creating and 4 while updating a rule, and
 * setLoading(false) sets it back to 0. The switch listener acts only at 0, so switch changes made
 * by code during a chain send nothing.
 */
package app.squadron.ui;

import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;
import app.database.SharedPrefsStorage;
import app.database.SettingsManager;
import app.squadron.App;
import app.squadron.isuzu.R;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the Callback for every request it sends, so every reply, whatever its endpoint,
 * arrives in onResponse or onFailure.
 */
public class ScreenImpact extends AppCompatActivity implements Callback<String> {

    /**
     * Static, so the value outlives this activity and seeds the seek bar in onCreate.
     * onProgressChanged overwrites it on every bar change, including changes made when a loaded
     * rule is shown; the bar's max of 9 keeps it within 1..10.
     */
    public static int impactRate = 6;
    public TextView progressText;

    public String templateId = null;
    public String actionId = null;
    public String ruleId = null;
    /**
     * -1 means no vehicle-to-rule link is known; the link delete is sent only when this holds a
     * real id.
     */
    public int vehicleToRuleId = -1;
    /**
     * Holds the ids of push-type actions (action_type_id 3) from the load chain plus those created
     * here; vehicleToRules entries only count if their action_id is in this list.
     */
    public final List<String> actionIds = new ArrayList<>();

    /*
     * Некоторые действия в этом экране слаженны между собой в одном потоке запросов и ответов
     * Если в начале запрашиваем первый список, то ответ на него корректен
     * */
    public int state = 0;

    /**
     * Builds the header, switch and seek bar, then sends only the templates request; every later
     * load step is started from onResponse.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_impact);

        BlockHeader header = new BlockHeader(this);

        LinearLayout layout = findViewById(R.id.parentLayout);
        layout.addView(header, 0);
        // The plate is appended in parentheses when present, e.g. name "Truck" and plate "A123"
        // give the subtitle "Truck (A123)".
        if(App.carPlate == null || App.carPlate.isEmpty())
            header.setTitleAndSubtitle(this.getResources().getString(R.string.notifications_impact_sensetivity), App.carName);
        else
            header.setTitleAndSubtitle(this.getResources().getString(R.string.notifications_impact_sensetivity), App.carName +" (" +App.carPlate+")");
        header.setBackButton(false);
        layout.addView(new BlockBottom(this, 3));



        progressText = findViewById(R.id.seekProgressText);
        final Switch daySwitch = findViewById(R.id.daySwitch);

        // The listener also fires when code calls setChecked with a different value, which is why
        // it checks state first.
        daySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Logged under the anonymous listener's class, since this refers to the listener
                // here.
                DebugLog.logDebug("switchers: "+state+" actionID "+actionId, this.getClass());
                // A non-zero state means a request chain is running and the switch was set by
                // code, so no new requests are started.
                if(state!=0) {
                    return;
                }
                if (!daySwitch.isChecked() ) {
                    //Удаляем правила для машины если был ID
                    if(actionId != null) {
                        // The link delete and the action delete go out together and their replies
                        // may come in either order; in state 2 only the actions reply hides the
                        // loader, and the vehicleToRules branch ignores it.
                        state = 2;
                        if(vehicleToRuleId != -1) ApiClient.getRetrofit(0).create(ApiService.class).deleteVehicleToRule(vehicleToRuleId).enqueue(ScreenImpact.this);
                        if(actionId != null) ApiClient.getRetrofit(0).create(ApiService.class).deleteAlertAction(actionId).enqueue(ScreenImpact.this);
                    }
                } else {
                    // Without a template nothing can be created, so the switch is flipped back
                    // off; the nested listener call runs with state 0 and the switch off.
                    if(templateId == null) {
                        daySwitch.setChecked(false);
                        return;
                    }
                    state = 3;
                    // With no rule yet, a rule is created first and its reply then creates the
                    // action; with a known rule the chain starts at the action.
                    if(ruleId==null) {
                        createTemplate(templateId, "Удар");
                    }
                    else {
                        createAction("Удар");
                    }
                }
                // Only a request sent above shows the loader: switching off with no actionId, or
                // createAction without a token, leaves state 0.
                if(state != 0) setLoading(true);
            }
        });

        final SeekBar seekBar = findViewById(R.id.speedingSeekBar);
        // Progress runs 0..9 and is shifted by one below, so the rate runs 1..10.
        seekBar.setMax(9);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 5 gives impactRate 6, shown as "6".
                impactRate = progress +1;
                progressText.setText(impactRate+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only releasing the bar sends a change; the rate set while dragging is read from
                // the static field here.
                if(templateId==null) return;
                // With no rule yet, moving the bar runs the same state 3 create chain as turning
                // the switch on.
                if(ruleId==null) {
                    state = 3;
                    createTemplate(templateId, "Удар");
                    //создаем новое правило с указанием шаблона и силы удара
                } else {
                    // State 4 makes the "/rules" reply branch treat the answer as an update.
                    state = 4;
                    //обновляем существующее правило с шаблоном
                    ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
                    JSONObject json;
                    try {

                        // Builds the same body as createTemplate, but sends it as an update of
                        // ruleId instead of a new rule.
                        json = new JSONObject();
                        json.put("template_id", templateId);
                        json.put("name", "Удар");
                        json.put("description", "Удар");
                        JSONArray jsonArray = new JSONArray ();

                        JSONObject obj = new JSONObject();
                        obj.put("template_id", templateId);
                        obj.put("name", "vehicle_id");
                        obj.put("value", App.vehicleId);
                        jsonArray.put(obj);

                        JSONObject obj1 = new JSONObject();
                        obj1.put("template_id", templateId);
                        obj1.put("name", "impact_rate");
                        obj1.put("value", impactRate);
                        jsonArray.put(obj1);

                        JSONObject obj2 = new JSONObject();
                        obj2.put("template_id", templateId);
                        obj2.put("name", "is_alarm");
                        obj2.put("value", 1);
                        jsonArray.put(obj2);

                        JSONObject obj3 = new JSONObject();
                        obj3.put("template_id", templateId);
                        obj3.put("name", "alarm_event");
                        // alarm_event is sent as one above the rate, e.g. rate 6 gives 7.
                        obj3.put("value", impactRate+1);
                        jsonArray.put(obj3);

                        json.put("fields", jsonArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                        setLoading(true);
                        return;
                    }

                    apiService.updateAlertRule(ruleId, json.toString()).enqueue(ScreenImpact.this);
                }
                // Shown for both branches; it hides the switch and disables the bar until a reply
                // arrives.
                setLoading(true);
            }
        });
        // Restores the bar from the static rate, e.g. 6 gives progress 5. onProgressChanged then
        // fills progressText.
        seekBar.setProgress(impactRate-1);

        ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
        // First link of the load chain; its reply goes to the "/templates" branch.
        apiService.getAlertTemplates().enqueue(this);
    }


    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // Every reply is logged before routing.
        Log.i("TEST", response.code()+"");
        Log.i("TEST", response.message());
        Log.i("TEST", response.raw().toString());
        if(response.code() == 200 && response.body()!=null) {
            DebugLog.logDebug(response.body(), this.getClass());
            // Replies are routed by matching a substring of the request line. Only a 200 with a
            // body gets here; any other reply is logged and hides the loader.
            if(response.raw().toString().contains("/templates")) {
                try {
                    // The reply is a list of templates; manageTemplates picks one and starts the
                    // rules request.
                    JSONArray manageTemplatesJSONArray = new JSONArray(response.body());
                    // With an empty list the chain stops and no rules are requested.
                    if (manageTemplatesJSONArray.length() == 0) {
                        DebugLog.logDebug("Empty templates", this.getClass());
                        return;
                    }
                    manageTemplates(manageTemplatesJSONArray);

                } catch (Exception jex) {
                    jex.printStackTrace();
                }
                return;
            }
            // Substrings are tried in the order templates, rules, vehicleToRules, actions, and the
            // first hit handles the reply and returns.
            if(response.raw().toString().contains("/rules")) {
                DebugLog.logDebug("rules  "+state, this.getClass());
                // State 3 means this answers createAlertRule, whose body is a single object, not a
                // list.
                if(state == 3) {
                    String manageRulesJSON = response.body();
                    DebugLog.logDebug("manageRulesJSON", this.getClass());

                    JSONObject manageTemplateJSON;
                    try {
                        manageTemplateJSON = new JSONObject(manageRulesJSON);
                        // Both ids are taken from the new rule, so later seek bar moves update
                        // this rule instead of creating another.
                        templateId = manageTemplateJSON.getString("template_id");
                        ruleId = manageTemplateJSON.getString("rule_id");
                    } catch (Exception jex) {
                        jex.printStackTrace();
                        return;
                    }
                    DebugLog.logDebug("created rule: "+ruleId + " for template: "+templateId, this.getClass());
                    if(templateId != null)
                        createAction("Удар");
                    return;
                } else if(state == 4){
                    // The loader is hidden, which resets state to 0, before the switch is set, so
                    // any listener call from setSwitchChecked sees state 0.
                    setLoading(false);
                    setSwitchChecked(true);
                    return;
                }
                // In any other state, state 1 included, the reply is the full list of rules from
                // the load chain.
                String manageRulesJSON = response.body();
                DebugLog.logDebug("manageRulesJSONArray "+manageRulesJSON, this.getClass());

                JSONArray manageRulesJSONArray;
                try {
                    manageRulesJSONArray = new JSONArray(manageRulesJSON);
                } catch (Exception jex) {
                    jex.printStackTrace();
                    return;
                }
                if (manageRulesJSONArray.length() == 0) {
                    DebugLog.logDebug("Empty rules", this.getClass());
                    setLoading(false);
                } else {
                    try {
                        for (int i = 0; i < manageRulesJSONArray.length(); i++) {
                            JSONObject rule = manageRulesJSONArray.getJSONObject(i);

                            // The first rule whose template_id matches the chosen template wins
                            // and gives ruleId; the outer loop stops at the break below.
                            if (templateId.equals(rule.getString("template_id"))) {//есть ЭтотШаблон? значит ведет на машину
                                DebugLog.logDebug("FOUND RULE " + i + ": " + rule.toString(), this.getClass());
                                ruleId = rule.getString("rule_id");
                                //рисуем состояние seekBar'а из шаблона (шаблон известен т.к. получили ответ на manageTemplatesJSON
                                if(!rule.isNull("template")) {
                                    JSONObject template = rule.getJSONObject("template");
                                    if(!template.isNull("fields")) {
                                        JSONArray fields = template.getJSONArray("fields");
                                        DebugLog.logDebug("fields: "+ fields.toString(), this.getClass());
                                        for(int j = 0; j<fields.length();j++) {
                                            JSONObject field = fields.getJSONObject(j);
                                            if(!field.isNull("name") && field.getString("name").equals("impact_rate")) {
                                                // This local shadows the static impactRate; the
                                                // static field changes only through
                                                // onProgressChanged when the bar's progress changes.
                                                int impactRate = field.getInt("value");
                                                DebugLog.logDebug("impact_rate: "+ impactRate, this.getClass());
                                                // setProgress fires onProgressChanged but not
                                                // onStopTrackingTouch, so the stored rate is shown
                                                // without sending an update, e.g. value 8 sets
                                                // progress 7.
                                                SeekBar seekBar = findViewById(R.id.speedingSeekBar);
                                                // The actions request goes out only if the rule list
                                                // is non-empty. An empty list hides the loader.
                                                seekBar.setProgress(impactRate-1);
                                                break;
                                            }
                                        }
                                    } else DebugLog.logDebug("no fields", this.getClass());
                                } else {
                                    DebugLog.logDebug("no template", this.getClass());
                                }
                                break;
                            }
                        }
                    } catch (Exception jex) {
                        jex.printStackTrace();
                    }
                    // Actions are requested even when no rule matched or parsing threw; with
                    // ruleId null the vehicleToRules step then just hides the loader.
                    ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
                    apiService.getAlertActions().enqueue(this);
                }
                return;
            }
            if(response.raw().toString().contains("/vehicleToRules")) {
                DebugLog.logDebug("vehicleToRules "+state, this.getClass());
                // State 3 means this answers createVehicleToRule, the last step of the create
                // chain.
                if(state == 3) {
                    String manageVtRJSON = response.body();
                    DebugLog.logDebug("manageVtRJSON", this.getClass());
                    JSONObject manageVtRJ;
                    int vehicle_to_rule_id;
                    try {
                        manageVtRJ = new JSONObject(manageVtRJSON);
                        vehicle_to_rule_id = manageVtRJ.getInt("vehicle_to_rule_id");
                    } catch (Exception jex) {
                        jex.printStackTrace();
                        return;
                    }
                    // Stored so that turning the switch off later can delete this link.
                    vehicleToRuleId = vehicle_to_rule_id;
                    if(state == 3) {
                        // Any listener call from this returns early, since state is still 3.
                        setSwitchChecked(true);
                        setLoading(false);
                    }
                } else if(state == 1){
                    // State 1: the final step of the load chain, a list of all vehicle-to-rule
                    // links.
                    String manageVtRJSONArray = response.body();
                    DebugLog.logDebug("manageVtRJSONArray "+actionId + " "+App.vehicleId, this.getClass());

                    JSONArray manageVtRArray;
                    try {
                        if(ruleId!=null) {

                            manageVtRArray = new JSONArray(manageVtRJSONArray);
                            if (manageVtRArray.length() == 0) {
                                DebugLog.logDebug("Empty vehicleToRules", this.getClass());
                            } else {
                                // A link counts only if its vehicle, a known push action and the
                                // loaded rule all match; the first such link gives actionId and
                                // vehicleToRuleId and turns the switch on while state 1 blocks the
                                // listener.
                                for (int i = 0; i < manageVtRArray.length(); i++) {
                                    JSONObject vTr = manageVtRArray.getJSONObject(i);
                                    String vehicleId = vTr.getString("vehicle_id");
                                    String vtrActionId = vTr.getString("action_id");
                                    String vtrRuleId = vTr.getString("rule_id");
                                    // App.vehicleId is compared as the vehicle id. A null userId
                                    // throws here, and the catch hides the loader.
                                    if (App.vehicleId.equals(vehicleId) &&
                                            actionIds.contains(vtrActionId)
                                            &&  ruleId.equals(vtrRuleId)) {
                                        DebugLog.logDebug("FOUND " + App.vehicleId + " " + vTr.toString(), this.getClass());
                                        actionId = vtrActionId;
                                        vehicleToRuleId = vTr.getInt("vehicle_to_rule_id");
                                        DebugLog.logDebug("rule_id: " + ruleId, this.getClass());
                                        setSwitchChecked(true);
                                        break;
                                    }
                                }
                            }
                        } else {
                            setLoading(false);
                            return;
                        }
                        // The loader is hidden whether or not a link matched; with no match the
                        // switch keeps its current position.
                        setLoading(false);
                    } catch (Exception jex) {
                        setLoading(false);
                        jex.printStackTrace();
                    }
                }
                return;
            }
            if(response.raw().toString().contains("/actions")) {
                DebugLog.logDebug("ACTIONS "+state, this.getClass());

                // State 3 means this answers createAlertAction with one object holding the new
                // action_id.
                if(state == 3) {
                    String actionsJSONString = response.body();
                    DebugLog.logDebug("manageActionsJSON", this.getClass());
                    JSONObject actionsJSONObject;
                    String currentActionId;
                    try {
                        actionsJSONObject = new JSONObject(actionsJSONString);
                        currentActionId = actionsJSONObject.getString("action_id");
                        // The id is added only once, so the list has no duplicates.
                        if(!actionIds.contains(currentActionId))
                            actionIds.add(currentActionId);

                    } catch (Exception jex) {
                        jex.printStackTrace();
                        return;
                    }
                    // Kept so that turning the switch off can delete this action.
                    actionId = currentActionId;
                    //Если надо создаем связку правил и действия, если уже есть
                    if(ruleId != null && App.vehicleId != null) {
                        String currentRuleID = ruleId;
                        DebugLog.logDebug("createVehicleToRules: "+App.vehicleId+" "+currentActionId+" "+currentRuleID, this.getClass());
                        ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
                        JSONObject json;
                        try {
                            json = new JSONObject();
                            json.put("vehicle_id", App.vehicleId);
                            json.put("action_id", currentActionId);
                            json.put("rule_id", currentRuleID);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        // Its reply is handled by the "/vehicleToRules" branch in state 3.
                        apiService.createVehicleToRule(json.toString()).enqueue(this);
                    } else setLoading(false);

                } else if (state==1) {
                    String manageActionsJSONArray = response.body();
                    DebugLog.logDebug("manageActionsJSONArray "+manageActionsJSONArray, this.getClass());

                    JSONArray actionsJSONArray;
                    // Cleared first, so the list holds only the ids in this reply.
                    actionIds.clear();
                    try {
                        actionsJSONArray = new JSONArray(manageActionsJSONArray);
                        if (actionsJSONArray.length() == 0) {
                            DebugLog.logDebug("Empty ActionsJSONArray", this.getClass());
                            // An empty list still moves on to the vehicleToRules step, where no
                            // link can match.
                            loadActions();
                            return;
                        }
                        DebugLog.logDebug("ActionsJSONArray length: " + actionsJSONArray.length(), this.getClass());
                        for (int i = 0; i < actionsJSONArray.length(); i++) {
                            JSONObject action = actionsJSONArray.getJSONObject(i);
                            DebugLog.logDebug("ACTION " + i + ": " + action.toString(), this.getClass());
                            // Type 3 is the same action type that createAction posts, so only push
                            // actions are kept.
                            if (action.getInt("action_type_id") == 3) {
                                String currentActionId = action.getString("action_id");
                                if(!actionIds.contains(currentActionId))
                                    actionIds.add(currentActionId);
                            }
                        }
                    } catch (Exception jex) {
                        jex.printStackTrace();
                    }
                    // Reached after a parse error too, so the chain goes on to the vehicleToRules
                    // step.
                    loadActions();
                } else if(state == 2) {
                    // State 2: the reply to the action delete ends the switch-off flow.
                    setLoading(false);
                }
                return;
            }
        } else {
            // Any non-200 reply or a reply with no body ends the current chain.
            Log.e("TEST", "ERROR!");
            setLoading(false);
        }
    }

    /**
     * Takes the first template whose type_id is 6, sets templateId, state 1 and the loader, and
     * requests the rules. If none matches, nothing more is requested and templateId stays null, so
     * the switch snaps back off when turned on.
     */
    public void manageTemplates(JSONArray manageTemplateJSONArray) {
        DebugLog.logDebug("manageTemplatesJSON "+manageTemplateJSONArray, this.getClass());

        try {
            for (int i = 0; i < manageTemplateJSONArray.length(); i++) {
                JSONObject template = manageTemplateJSONArray.getJSONObject(i);
                if (template.getInt("type_id") == 6) {
                    templateId = template.getString("template_id");
                    DebugLog.logDebug("FOUND templateID: " + templateId + " " + template.toString(), this.getClass());
                    if (templateId != null) {
                        state = 1;
                        setLoading(true);
                    }
                    DebugLog.logDebug("getRules", this.getClass());
                    ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
                    apiService.getAlertRules().enqueue(this);
                    return;
                }
            }
        } catch (Exception jex) {
            jex.printStackTrace();
        }
    }

    /**
     * Posts a push-type action that carries actionTitle as the message. Without App.deviceToken, it turns
     * the switch off, hides the loader and stops the chain.
     */
    public void createAction(String actionTitle) {
        // The service is built before the token check, so the no-token path sends nothing.
        ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
        if(App.deviceToken==null) {
            setSwitchChecked(false);
            setLoading(false);
            return;
        }
        DebugLog.logDebug("deviceToken create: " + App.deviceToken, this.getClass());
        SettingsManager settingsManager = new SettingsManager(new SharedPrefsStorage(App.getAppContext()));
        // Both name and plate null give a fixed default; otherwise the name plus a space and the
        // plate, e.g. name "Truck" with no plate gives "Truck ".
        String name = App.carName == null && App.carPlate == null? "UAZ Android" : (App.carName!=null? App.carName+" " : "")+(App.carPlate !=null? App.carPlate : "");
        DebugLog.logDebug("actionTitle: " + name, this.getClass());

        JSONObject pushJSON;
        try {
            pushJSON = new JSONObject();
            pushJSON.put("name", name);
            pushJSON.put("action_type_id", 3);//push type
            // message_to is the value stored under "NUMBER", or an empty string when that key is
            // absent.
            if (settingsManager.storage.hasKey("NUMBER")) pushJSON.put("message_to", settingsManager.storage.getString("NUMBER"));
            else pushJSON.put("message_to", "");
            // The message text is the title the callers pass.
            pushJSON.put("message_text", actionTitle);
            pushJSON.put("message_to_additional", "");

            // The scheduling window is sent as empty strings.
            pushJSON.put("scheduling_time_from", "");
            pushJSON.put("scheduling_time_to", "");

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        DebugLog.logDebug("createAction: " + pushJSON.toString(), this.getClass());

        // Its reply is handled in the "/actions" branch under the caller's state, which is 3.
        apiService.createAlertAction(pushJSON.toString()).enqueue(this);
    }

    /**
     * Posts a new alert rule built on templateID with four fields (vehicle, rate, alarm flag,
     * alarm event) from the current static rate; its reply goes to the "/rules" branch in state 3.
     */
    public void createTemplate(String templateID, String title) {
        ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
        JSONObject json;
        try {

            json = new JSONObject();
            json.put("template_id", templateID);
            json.put("name", title);
            json.put("description", title);
            JSONArray jsonArray = new JSONArray ();

            JSONObject obj = new JSONObject();
            obj.put("template_id", templateID);
            obj.put("name", "vehicle_id");
            obj.put("value", App.vehicleId);
            jsonArray.put(obj);

            JSONObject obj1 = new JSONObject();
            obj1.put("template_id", templateID);
            obj1.put("name", "impact_rate");
            obj1.put("value", impactRate);
            jsonArray.put(obj1);

            JSONObject obj2 = new JSONObject();
            obj2.put("template_id", templateID);
            obj2.put("name", "is_alarm");
            obj2.put("value", 1);
            jsonArray.put(obj2);

            JSONObject obj3 = new JSONObject();
            obj3.put("template_id", templateID);
            obj3.put("name", "alarm_event");
            // alarm_event is one above the rate, the same rule as the update body in onCreate.
            obj3.put("value", impactRate+1);
            jsonArray.put(obj3);

            json.put("fields", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // If building the body throws, nothing is sent and the loader stays shown.
        apiService.createAlertRule(json.toString()).enqueue(this);
    }

    /**
     * Requests the vehicle-to-rule links; the reply ends the load chain in the "/vehicleToRules"
     * branch.
     */
    public final void loadActions() {
        ApiService apiService = ApiClient.getRetrofit(0).create(ApiService.class);
        apiService.getVehicleToRules().enqueue(this);
    }

    /**
     * Loading swaps the switch for the progress bar and disables the seek bar. Ending it swaps
     * back and resets state to 0 but does not re-enable the bar; only setSwitchChecked(true) does
     * that.
     */
    public void setLoading(boolean isLoading) {
        Switch daySwitch = findViewById(R.id.daySwitch);
        ProgressBar loader = findViewById(R.id.switcherLoader);
        if(isLoading) {
            loader.setVisibility(View.VISIBLE);
            daySwitch.setVisibility(View.GONE);
            setControlsEnabled(false);
        } else {
            loader.setVisibility(View.GONE);
            daySwitch.setVisibility(View.VISIBLE);
            state = 0;
        }
    }

    public void setControlsEnabled(boolean enabled) {
        TextView seekBarTitle = findViewById(R.id.impactPointerTitle);
        SeekBar seekBar = findViewById(R.id.speedingSeekBar);
        seekBar.setEnabled(enabled);
        // The normal or disabled colour is chosen from theme attributes.
        progressText.setTextColor(AppUtils.getThemeValue(this, enabled ? android.R.attr.textColor : R.attr.disabled_color));
        seekBarTitle.setTextColor(AppUtils.getThemeValue(this, enabled ? android.R.attr.textColor : R.attr.disabled_color));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity is finished right after the default back handling.
        finish();
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // A failed call at any step ends the chain: the loader is hidden and state goes back to 0.
        t.printStackTrace();
        setLoading(false);
    }

    /**
     * setChecked fires the switch listener when the value changes; callers run it with a non-zero
     * state so the listener sends nothing. The seek bar is enabled only while the switch is on.
     */
    public void setSwitchChecked(boolean checked) {
        Switch daySwitch = findViewById(R.id.daySwitch);
        daySwitch.setChecked(checked);
        setControlsEnabled(checked);
    }
}
