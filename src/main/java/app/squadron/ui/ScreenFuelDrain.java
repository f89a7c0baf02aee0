/*
 * Drives a fuel-drain notification settings screen that reads and edits one alert for the current
 * vehicle, App.vehicleId, through a remote API. The alert is made of a template, a rule holding
 * vehicle_id and sensitivity_level fields, an action of action_type_id 3, and a vehicle-to-rule
 * link joining them. On start it chains templates, rules, actions and links requests, and each
 * reply in onResponse picks the next request from the reply's URL and the step field. Turning the
 * switch on creates whatever is missing, turning it off deletes the known link and action, and
 * releasing the seek bar updates or creates the rule. The step field blocks the listeners during a
 * chain, and setLoading(false) ends every chain by resetting it to 0.
 */
package app.squadron.ui;

import app.squadron.handlers.Refreshable;
import app.squadron.util.DebugLog;
import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;
import app.database.SettingsManager;
import app.database.SharedPrefsStorage;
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

/**
 * Every API call here is enqueued with this activity as its callback, so onResponse and onFailure
 * receive all replies and must tell them apart themselves.
 */
public class ScreenFuelDrain extends AppCompatActivity implements Callback<String>, Refreshable {
    /**
     * Static, so the level is shared by every instance and kept between openings of the screen;
     * the seek bar listener keeps it at progress plus one, from 1 to 18.
     */
    public static int sensitivityLevel = 6;
    /**
     * Server ids found or created for this vehicle; templateId must be set before the switch or
     * seek bar send any request, and ruleId decides between creating and updating the rule.
     */
    public String templateId = null,
            actionId = null,
            ruleId = null;
    /**
     * Id of the vehicle-to-rule link, -1 while none is known; the switch-off path deletes the link
     * only when it is set.
     */
    public int vehicleToRuleId = -1;
    /**
     * Ids of every action with action_type_id 3 from the actions list, plus any action created
     * here; a link counts as this vehicle's only if its action_id is in this list.
     */
    public final List<String> actionIds = new ArrayList<>();
    // request stage: 0 - idle, 1 - loading, 2 - removing, 3 - creating, 4 - updating the rule
    public int step = 0;
    /**
     * Shows the current sensitivity level; setControlsEnabled greys it together with the seek bar.
     */
    public TextView progressText;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_fueldrain );
        // The header is inserted at index 0 so it sits above the layout's own content, while the
        // footer is appended after it.
        BlockHeader buttonBar = new BlockHeader( this );
        LinearLayout mParent = findViewById( R.id.parentLayout );
        mParent.addView( buttonBar, 0 );
        String pageTitle = (App.carPlate!=null && !App.carPlate.isEmpty())?getResources().getString(R.string.notifications_fuel_drain):getResources().getString(R.string.notifications_fuel_drain);
        // Subtitle is carName followed by the plate in parentheses when a plate is set, for
        // example Van (XY1); otherwise carName alone.
        String pageSubTitle = (App.carPlate!=null && !App.carPlate.isEmpty())?App.carName+" ("+App.carPlate+")":App.carName;
        buttonBar.setTitleAndSubtitle( pageTitle, pageSubTitle );
        buttonBar.setBackButton( true );

        BlockBottom footer = new BlockBottom( this, 3 );
        mParent.addView( footer );
        progressText = findViewById( R.id.seekProgressText );
        final Switch daySwitch = findViewById( R.id.daySwitch );
        // The listener also runs when code calls setChecked, such as setSwitchChecked or the
        // revert below; the step check makes those calls during a running chain do nothing.
        daySwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged( CompoundButton buttonView, boolean checked ) {
                DebugLog.logDebug( "switchers: "+step+" actionID "+actionId, this.getClass() );
                if( step != 0 ) return;
                if( !daySwitch.isChecked() ) {
                    // Turning the switch off only sends delete requests when an action is known.
                    // Only then is loading shown, and it stays shown until a reply calls
                    // setLoading(false).
                    if( actionId != null ) {
                        // Both delete replies arrive with step 2: the links reply matches no
                        // branch and is ignored, and the actions reply ends loading.
                        step = 2;
                        if( vehicleToRuleId != -1 ) {
                            ApiService service = ApiClient.getRetrofit( 0 ).create( ApiService.class );
                            service.deleteVehicleToRule( vehicleToRuleId ).enqueue( ScreenFuelDrain.this );
                        }
                        if( actionId != null ) {
                            ApiService service = ApiClient.getRetrofit( 0 ).create( ApiService.class );
                            service.deleteAlertAction( actionId ).enqueue( ScreenFuelDrain.this );
                        }
                    } else return;
                } else {
                    // Without a template nothing can be created, so the switch is turned back off;
                    // that nested call sees step 0 and unchecked, and returns because actionId is
                    // only ever set after a template is known.
                    if( templateId == null ) {
                        daySwitch.setChecked( false );
                        return;
                    }
                    // Creation chain: with no rule, createRule leads through the rules reply to
                    // createNotificationAction; with a rule, the chain starts at the action.
                    // Either way the actions reply creates the link and the links reply ends
                    // loading.
                    step = 3;
                    if( ruleId == null )
                        createRule( templateId, getResources().getString(R.string.notifications_fuel_drain) );
                    else createNotificationAction(getResources().getString(R.string.notifications_fuel_drain));
                }
                // createNotificationAction may end at once when App.deviceToken is null, calling
                // setLoading(false), which resets step to 0; this check then keeps the loader from
                // showing with no request running.
                if( step != 0 ) setLoading( true );
            }
        } );
        LinearLayout switchBlock = findViewById( R.id.notificationButton );
        switchBlock.setOnClickListener( new View.OnClickListener() {
            @Override public void onClick( View v ) {
                // The whole row toggles the switch, but only when idle, so a tap cannot start a
                // second chain.
                if( step != 0 ) return;
                Switch switcher = findViewById( R.id.daySwitch );
                switcher.setChecked( !switcher.isChecked() );
            }
        } );
        SeekBar seekBar = findViewById( R.id.speedingSeekBar );
        // Max 17 gives progress 0 to 17, shown as levels 1 to 18.
        seekBar.setMax( 17 );
        seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
                // Runs for code changes too, so setProgress in the rules reply also updates
                // sensitivityLevel; for example progress 4 gives level 5.
                sensitivityLevel = progress + 1;
                progressText.setText( sensitivityLevel + "" );
            }

            @Override public void onStartTrackingTouch( SeekBar seekBar ) {
            }

            // Requests go out only when the user releases the thumb, not on every change.
            @Override public void onStopTrackingTouch( SeekBar seekBar ) {
                // With no template found, releasing the bar sends nothing and shows no loader.
                if( templateId == null ) return;
                // With no rule yet, the same creation chain as switching on runs, using the new
                // level.
                if( ruleId == null ) {
                    step = 3;
                    createRule( templateId, getResources().getString(R.string.notifications_fuel_drain) );
                } else {
                    // Step 4 makes the rules reply only end loading and check the switch; the body
                    // matches createRule's, carrying the current vehicle and level.
                    step = 4;
                    String name = getResources().getString(R.string.notifications_fuel_drain);
                    ApiService service = ApiClient.getRetrofit( 0 ).create( ApiService.class );
                    JSONObject jsonBody = new JSONObject();
                    try {
                        jsonBody.put( "template_id", templateId );
                        jsonBody.put( "name", name );
                        jsonBody.put( "description", name );
                        JSONArray params = new JSONArray();
                        JSONObject vehicle = new JSONObject();
                        vehicle.put( "template_id", templateId );
                        vehicle.put( "name", "vehicle_id" );
                        vehicle.put( "value", App.vehicleId );
                        params.put( vehicle );
                        JSONObject threshold = new JSONObject();
                        threshold.put( "template_id", templateId );
                        threshold.put( "name", "sensitivity_level" );
                        threshold.put( "value", sensitivityLevel );
                        params.put( threshold );
                        jsonBody.put( "fields", params );
                    } catch( Exception e ) {
                        e.printStackTrace();
                        setLoading( true );
                        return;
                    }
                    service.updateAlertRule( ruleId, jsonBody.toString() ).enqueue( ScreenFuelDrain.this );
                }
                // Shown for both branches; the reply or onFailure hides it.
                setLoading( true );
            }
        } );
        // Sets the initial level to 3 through the listener when the bar starts at another
        // position; a rule found later on the server overrides it.
        seekBar.setProgress( 2 );
        // Starts the load chain: templates, then rules, actions and links, each requested from the
        // previous reply.
        ApiService service = ApiClient.getRetrofit(0).create(ApiService.class);
        service.getAlertTemplates().enqueue(this);
    }

    /**
     * Replies are routed by a path substring in the raw response text, which holds the request
     * URL; templates are checked first, and /vehicleToRules does not contain /rules, so the two
     * branches stay apart.
     */
    @Override public void onResponse( Call<String> call, Response<String> response ) {
        Log.i( "TEST", String.valueOf( response.code() ) );
        Log.i("TEST", response.message());
        Log.i("TEST", response.raw().toString());
        // Any non-200 reply or empty body is dropped and loading ends.
        if( response.code() != 200 || response.body() == null ) {
            Log.e( "TEST", "ERROR!" );
            setLoading( false );
            return;
        }
        DebugLog.logDebug(response.body(), getClass() );
        if( response.raw().toString().contains( "/templates" ) ) {
            try {
                JSONArray jsonArray = new JSONArray(response.body());
                // An empty template list leaves templateId null, so the switch and seek bar never
                // send requests.
                if( jsonArray.length() == 0 ) DebugLog.logDebug("Empty templates", getClass());
                else manageTemplates(jsonArray);
            } catch( Exception e ) {
                e.printStackTrace();
            }
        } else if( response.raw().toString().contains( "/rules" ) ){
            DebugLog.logDebug("rules  "+step, getClass());
            // Step 3 means a rule was just created and step 4 an update; any other step, such as
            // the load chain's 1, means a rule list to search.
            if( step != 3 ) {
                if( step != 4 ) {
                    String jsonObjectString = response.body();
                    DebugLog.logDebug("manageRulesJSONArray " + jsonObjectString, getClass() );
                    JSONArray json;
                    try {
                        json = new JSONArray(jsonObjectString);
                    } catch( Exception e ) {
                        e.printStackTrace();
                        return;
                    }
                    // No rules at all ends the load with ruleId null, the switch off and controls
                    // disabled, and skips the actions and links requests.
                    if( json.length() == 0 ) { DebugLog.logDebug("Empty rules", getClass()); setLoading( false ); }
                    else {
                        DebugLog.logDebug("vehicleID: " + App.vehicleId, getClass());
                        boolean foundRule = false;
                        try {
                            for( int i = 0; i < json.length(); i++ ) {
                                JSONObject rule = json.getJSONObject( i );
                                DebugLog.logDebug("RULE " + i + ": " + rule.toString(), getClass());
                                // Only rules of the found template are examined; the search stops
                                // at the first one whose vehicle_id field equals App.vehicleId.
                                if( templateId.equals( rule.getString( "template_id" ) ) ) {
                                    DebugLog.logDebug("FOUND RULE " + i + ": " + rule.toString(), getClass());
                                    if( !rule.isNull("template") ) {
                                        JSONObject template = rule.getJSONObject( "template" );
                                        if( !template.isNull("fields") ) {
                                            JSONArray fields = template.getJSONArray( "fields" );
                                            DebugLog.logDebug("fields: " + fields.toString(), getClass());
                                            // Fields can come in either order. Example:
                                            // sensitivity_level 5 then a matching vehicle_id keeps
                                            // 5 here, and at the vehicle field sets progress 4 and
                                            // ruleId.
                                            int templateSensitivityLevel = -1;
                                            for(int j = 0; j < fields.length(); j++) {
                                                JSONObject field = fields.getJSONObject(j);
                                                if( field.isNull("name") ) continue;
                                                String name = field.getString( "name" );
                                                if( name.equals("sensitivity_level") ) {
                                                    templateSensitivityLevel = field.getInt("value");
                                                    DebugLog.logDebug("sensitivity_level: " + templateSensitivityLevel, getClass());
                                                    // Reached only when the matching vehicle field came
                                                    // earlier in the list.
                                                    if( foundRule ) {
                                                        SeekBar seekBar = findViewById(R.id.speedingSeekBar);
                                                        seekBar.setProgress( templateSensitivityLevel - 1 );
                                                        ruleId = rule.getString("rule_id");
                                                        break;
                                                    }
                                                }
                                                // The vehicle id is compared as a string, so the
                                                // rule must hold the same value createRule sent.
                                                if( name.equals("vehicle_id") && App.vehicleId.equals( field.getString( "value" ) ) ) {
                                                    if( templateSensitivityLevel != -1 ) {
                                                        DebugLog.logDebug("sensitivity_level: " + templateSensitivityLevel, getClass());
                                                        SeekBar seekBar = findViewById( R.id.speedingSeekBar );
                                                        seekBar.setProgress( templateSensitivityLevel - 1 );
                                                        ruleId = rule.getString("rule_id");
                                                        foundRule = true;
                                                        break;
                                                    } foundRule = true;
                                                }
                                            }
                                        } else DebugLog.logDebug("no fields", this.getClass());
                                    } else DebugLog.logDebug("no template", this.getClass());
                                    if( foundRule ) break;
                                }
                            }
                        } catch( Exception e ) {
                            e.printStackTrace();
                        }
                        // Actions are fetched even when no rule matched; the links reply then ends
                        // loading because ruleId is null.
                        ApiService actionService = ApiClient.getRetrofit( 0 ).create( ApiService.class );
                        actionService.getAlertActions().enqueue( this );
                    }
                } else { //4
                    // Ends the update chain and re-enables the controls through
                    // setSwitchChecked(true).
                    setLoading(false);
                    setSwitchChecked(true);
                }
            } else { // 3
                // Reads the created rule's ids, overwriting templateId with the server's value,
                // then continues to the action.
                String jsonObjectString = response.body();
                DebugLog.logDebug("manageRulesJSON", getClass() );
                try {
                    JSONObject jsonObject = new JSONObject(jsonObjectString);
                    templateId = jsonObject.getString("template_id");
                    ruleId = jsonObject.getString("rule_id");
                } catch( Exception e ) {
                    e.printStackTrace();
                    return;
                }
                DebugLog.logDebug( "created rule: " + ruleId + " for template: " + templateId, getClass() );
                if( templateId != null ) createNotificationAction(getResources().getString(R.string.notifications_fuel_drain));
            }
        } else if( response.raw().toString().contains( "/vehicleToRules" ) ){
            DebugLog.logDebug("vehicleToRules "+step, getClass());
            // In the load chain this reply is the link list; in step 3 it is the created link.
            // Step 2 delete replies match neither branch.
            if( step == 1 ) {
                String jsonObjectString = response.body();
                DebugLog.logDebug("manageVtRJSONArray "+ actionId +" "+ App.vehicleId, this.getClass() );
                boolean foundAction = false;
                if( ruleId != null ) {
                    try {
                        JSONArray json = new JSONArray(jsonObjectString);
                        if( json.length() == 0 ) DebugLog.logDebug("Empty vehicleToRules", getClass());
                        else {
                            for( int i = 0; i < json.length(); i++ ) {
                                JSONObject vehicleToRule = json.getJSONObject(i);
                                String vehicleID = vehicleToRule.getString("vehicle_id");
                                String actionID = vehicleToRule.getString("action_id");
                                String ruleID = vehicleToRule.getString("rule_id");
                                // A link belongs to this vehicle only when all three match: the
                                // vehicle, one of the collected action ids and the rule found
                                // earlier. The first match sets actionId and vehicleToRuleId and
                                // checks the switch; its listener returns because step is still 1.
                                if (App.vehicleId.equals(vehicleID) && actionIds.contains(actionID) && ruleId.equals(ruleID)) {
                                    DebugLog.logDebug("FOUND " + App.vehicleId + " " + vehicleToRule, this.getClass());
                                    foundAction = true;
                                    actionId = actionID;
                                    vehicleToRuleId = vehicleToRule.getInt("vehicle_to_rule_id");
                                    DebugLog.logDebug("rule_id: " + ruleId, this.getClass());
                                    setSwitchChecked(true);
                                }
                                if (foundAction) break;
                            }
                        }
                        // Loading ends whether or not a link matched; with none the switch stays
                        // off.
                        setLoading(false);
                    } catch( Exception e ) {
                        setLoading(false);
                        e.printStackTrace();
                    }
                } else setLoading( false );
            } else if( step == 3 ) {
                String jsonObjectString = response.body();
                DebugLog.logDebug("manageVtRJSON", getClass() );
                try{
                    JSONObject jsonObject = new JSONObject(jsonObjectString);
                    // Saves the new link id so a later switch-off can delete it.
                    vehicleToRuleId = jsonObject.getInt("vehicle_to_rule_id");
                } catch ( Exception e ) {
                    e.printStackTrace();
                    return;
                }
                // The switch is checked while step is still 3, so its listener returns; only then
                // does setLoading(false) reset step.
                if( step == 3 ) {
                    setSwitchChecked( true );
                    setLoading( false );
                }
            }
        } else if( response.raw().toString().contains( "/actions" ) ){
            DebugLog.logDebug("ACTIONS "+step, getClass());
            // In the load chain the list is filtered to actions of action_type_id 3.
            if( step == 1 ) {
                String jsonObjectString = response.body();
                DebugLog.logDebug("manageActionsJSONArray "+jsonObjectString, this.getClass() );
                // Cleared so the list reflects only this reply.
                actionIds.clear();
                try {
                    JSONArray json = new JSONArray(jsonObjectString);
                    if( json.length() == 0 ) {
                        DebugLog.logDebug("Empty ActionsJSONArray", getClass());
                        // An empty list still continues to the links request, which then finds no
                        // match because actionIds is empty.
                        fetchActions();
                        return;
                    }
                    DebugLog.logDebug("ActionsJSONArray length: "+json.length(), getClass());
                    for( int i = 0; i < json.length(); i++ ) {
                        JSONObject alertAction = json.getJSONObject(i);
                        DebugLog.logDebug("ACTION "+i+": "+alertAction.toString(), getClass());
                        if( alertAction.getInt("action_type_id") == 3 ) {
                            String id = alertAction.getString("action_id");
                            if( !actionIds.contains(id) ) actionIds.add(id);
                        }
                    }
                } catch( Exception e ) {
                    e.printStackTrace();
                }
                // fetchActions requests the vehicle-to-rule links, whose reply finishes the load
                // chain.
                fetchActions();
            } else if( step == 2 ) {
                // The reply to the action delete ends the switch-off chain.
                setLoading( false );
            } else if( step == 3 ) {
                String jsonObjectString = response.body();
                DebugLog.logDebug("manageActionsJSON", getClass() );
                try {
                    JSONObject jsonObject = new JSONObject(jsonObjectString);
                    // The created action id is added so later link checks accept it.
                    actionId = jsonObject.getString("action_id");
                    if( !actionIds.contains(actionId) ) actionIds.add(actionId);
                } catch( Exception e ) {
                    e.printStackTrace();
                    return;
                }
                // Link creation needs the rule id and a vehicle id; without either the chain ends
                // here.
                if( ruleId != null && App.vehicleId != null ) {
                    DebugLog.logDebug( "createVehicleToRules: " + App.vehicleId + " " + actionId + " " + ruleId, this.getClass() );
                    ApiService service = ApiClient.getRetrofit( 0 ).create( ApiService.class );
                    JSONObject jsonBody = new JSONObject();
                    try {
                        jsonBody.put( "vehicle_id", App.vehicleId );
                        jsonBody.put( "action_id", actionId );
                        jsonBody.put( "rule_id", ruleId );
                    } catch( Exception e ) {
                        e.printStackTrace();
                        return;
                    }
                    service.createVehicleToRule( String.valueOf( jsonBody ) ).enqueue( this );
                } else setLoading( false );
            }
        }
    }

    /**
     * Any failed call ends the current chain and unblocks the listeners by resetting step.
     */
    @Override public void onFailure( Call<String> call, Throwable t ) {
        t.printStackTrace();
        setLoading( false );
    }

    /**
     * Runs on back press, after the activity has begun finishing.
     */
    @Override public void refresh() {
        Switch daySwitcher = findViewById( R.id.daySwitch );
        DebugLog.logDebug( "daySwitch: "+daySwitcher.isChecked(), this.getClass() );
        // Reports the switch state to ScreenNotification only when a template was found and no
        // chain is running; CLEAR_TOP reuses a running instance of that screen by closing the
        // activities above it.
        if( templateId != null && step == 0 ) {
            Intent intent = new Intent( this, ScreenNotification.class );
            intent.putExtra( "switchType", 2 );
            intent.putExtra( "switchValue", daySwitcher.isChecked() );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity( intent );
        }
        // finish runs in every case, with or without the report.
        finish();
    }

    /**
     * Uses the first template whose type_id is 17 and starts the rules request; later templates
     * are ignored.
     */
    public void manageTemplates( JSONArray json ) {
        DebugLog.logDebug("manageTemplatesJSON " + json, getClass());
        try {
            for( int i = 0; i < json.length(); i++ ) {
                JSONObject template = json.getJSONObject( i );
                if( template.getInt( "type_id" ) == 17 ) {
                    templateId = template.getString( "template_id" );
                    DebugLog.logDebug( "FOUND templateID: " + templateId + " " + template.toString(), this.getClass() );
                    if( templateId != null ) {
                        // Step 1 marks the load chain, so the replies that follow are searched as
                        // lists instead of read as created objects.
                        step = 1;
                        setLoading( true );
                    }
                    DebugLog.logDebug("getRules", this.getClass());
                    ApiService service = ApiClient.getRetrofit( 0 ).create( ApiService.class );
                    Call<String> callRules = service.getAlertRules();
                    callRules.enqueue( this );
                    break;
                }
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Sends both fields the rules reply later searches for, using the current sensitivityLevel;
     * callers set step 3 first so the reply is read as the created rule.
     */
    public void createRule( String templateId, String name ) {
        ApiService service = ApiClient.getRetrofit( 0 ).create( ApiService.class );
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put( "template_id", templateId );
            jsonBody.put( "name", name );
            jsonBody.put( "description", name );
            JSONArray params = new JSONArray();
            JSONObject vehicle = new JSONObject();
            vehicle.put( "template_id", templateId );
            vehicle.put( "name", "vehicle_id" );
            // The vehicle field carries App.vehicleId. The rule and link lookups compare against the
            // same value.
            vehicle.put( "value", App.vehicleId );
            params.put( vehicle );
            JSONObject threshold = new JSONObject();
            threshold.put( "template_id", templateId );
            threshold.put( "name", "sensitivity_level" );
            threshold.put( "value", sensitivityLevel );
            params.put( threshold );
            jsonBody.put( "fields", params );
        } catch( Exception e ) {
            e.printStackTrace();
            return;
        }
        service.createAlertRule(jsonBody.toString()).enqueue(this);
    }

    /**
     * Creates an action of action_type_id 3 whose message text is the given name; its reply in
     * step 3 goes on to create the link.
     */
    public void createNotificationAction( String name ){
        ApiService service = ApiClient.getRetrofit( 0 ).create( ApiService.class );
        // Without a device token nothing is sent: the switch is unchecked while step is still 3,
        // so its listener returns, then setLoading(false) resets step.
        if( App.deviceToken == null ) {
            setSwitchChecked( false );
            setLoading( false );
            return;
        }
        DebugLog.logDebug("deviceToken create", this.getClass() );

        SettingsManager manager = new SettingsManager( new SharedPrefsStorage( App.getAppContext() ) );
        String user = null;
        // Example: carName Van and carPlate XY1 give Van XY1; only carName gives Van with a
        // trailing space; neither gives Fleet Android.
        if( App.carName != null || App.carPlate != null )
            user = (App.carName!=null?App.carName+" ":"")+((App.carPlate!=null)?App.carPlate:"");
        else user = "Fleet Android";
        DebugLog.logDebug("actionTitle: "+user, this.getClass() );

        JSONObject jsonBase = new JSONObject();
        try {
            jsonBase.put( "name", user );
            jsonBase.put( "action_type_id", 3 );
            // message_to takes the stored NUMBER value, or an empty string when the key is absent.
            if( manager.storage.hasKey( "NUMBER" ) ) {
                String msisdn = manager.storage.getString( "NUMBER" );
                jsonBase.put( "message_to", msisdn );
            } else {
                jsonBase.put( "message_to", "" );
            }
            jsonBase.put( "message_text", name );
            jsonBase.put( "message_to_additional","" );
            jsonBase.put( "scheduling_time_from", "" );
            jsonBase.put( "scheduling_time_to", "" );
        } catch( Exception e ) {
            e.printStackTrace();
            return;
        }
        DebugLog.logDebug( "createAction: " + jsonBase, this.getClass() );
        service.createAlertAction( String.valueOf( jsonBase ) ).enqueue( this );
    }

    /**
     * Requests the vehicle-to-rule links; onResponse handles that reply according to step.
     */
    public final void fetchActions(){
        ApiService service = ApiClient.getRetrofit( 0 ).create( ApiService.class );
        Call<String> callActions = service.getVehicleToRules();
        callActions.enqueue( this );
    }

    /**
     * true shows the loader in place of the switch and disables the controls; false restores the
     * switch and sets step to 0, which is how every chain ends. Controls are re-enabled only by
     * setSwitchChecked(true), not here.
     */
    public void setLoading( boolean status ) {
        Switch daySwitcher = findViewById( R.id.daySwitch );
        ProgressBar loader = findViewById( R.id.switcherLoader );
        if( status ) {
            loader.setVisibility( ProgressBar.VISIBLE );
            daySwitcher.setVisibility( Switch.GONE );
            setControlsEnabled( false );
        } else {
            loader.setVisibility( ProgressBar.GONE );
            daySwitcher.setVisibility( Switch.VISIBLE );
            step = 0;
        }
    }

    /**
     * Controls follow the switch, so the seek bar is usable only while the switch is on.
     */
    public void setSwitchChecked( boolean status ) {
        Switch daySwitcher = findViewById( R.id.daySwitch );
        daySwitcher.setChecked( status );
        setControlsEnabled( status );
    }

    /**
     * Greys the level text and the title with the theme's disabled color when status is false.
     */
    public void setControlsEnabled( boolean status ) {
        TextView impactPointerTitle = findViewById( R.id.impactPointerTitle );
        SeekBar seekBar = findViewById( R.id.speedingSeekBar );
        seekBar.setEnabled( status );
        progressText.setTextColor(AppUtils.getThemeValue( this, status ? android.R.attr.textColor : R.attr.disabled_color ));
        impactPointerTitle.setTextColor(AppUtils.getThemeValue( this, status ? android.R.attr.textColor : R.attr.disabled_color));
    }

    /**
     * refresh then reports the state to ScreenNotification and finishes.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        refresh();
    }

    /**
     * Logs a screen view each time the screen returns to the foreground.
     */
    @Override public void onResume() {
        super.onResume();
        AnalyticsLogger.logScreen( "NotificationSettingsFuelDrain", getClass().getSimpleName() );
    }
}
