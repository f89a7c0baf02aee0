/*
 * Lists the user's vehicles with their subscription state and opens ScreenSubscribe for a tapped
 * vehicle. Loading is a two-step chain on the activity's single Retrofit callback: the cars
 * request is answered in onResponse, routed by URL to loadVehicles, which fills vehicles and only
 * then requests active subscriptions. That second reply goes to applySubscriptions, which marks
 * matching items enabled, sets their progress percentage and expiry tag, refreshes the adapter and
 * stops the refresh indicator. Pull-to-refresh clears the list and repeats the chain.
 */
package app.squadron.ui;

import app.squadron.handlers.SubscriptionAdapter;
import app.squadron.handlers.DataItem;
import app.squadron.util.DebugLog;
import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;
import app.squadron.util.AppUtils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.squadron.App;
import app.squadron.isuzu.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScreenPaymentsCarsList extends AppCompatActivity implements AdapterView.OnItemClickListener, Callback<String>,
SwipeRefreshLayout.OnRefreshListener{
    /**
     * Backing list shared with the adapter; title holds the display name and subtitle the
     * vehicle_id string used for matching and selection.
     */
    public ArrayList<DataItem> vehicles = new ArrayList<>();
    public SwipeRefreshLayout refreshLayout;
    public SubscriptionAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        BlockHeader header = new BlockHeader(this);
        LinearLayout parentLayout = findViewById(R.id.parentLayout);
        parentLayout.addView(header, 0);
        header.setHeaderText("Подписки");
        header.setBackButton(false);

        parentLayout.addView(new BlockBottom(this, 3));

        // The adapter wraps this same list, so clicked positions index straight into vehicles.
        adapter = new SubscriptionAdapter(this, vehicles);
        ListView listView = findViewById(R.id.historyList);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        requestVehicles();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("TEST", "You clicked Item: " + id + " at position:" + position);
        DataItem data = vehicles.get(position);
        // The chosen vehicle id goes into the shared App.vehicleId, which ScreenPayment later
        // sends with the payment request.
        App.vehicleId = data.subtitle;
        Intent callIntent = new Intent(this, ScreenSubscribe.class);
        startActivity(callIntent);
    }

    public final void requestVehicles(){
        // Cleared without notifying the adapter; onRefresh does the notify itself before calling
        // here.
        vehicles.clear();
        if (!refreshLayout.isRefreshing()) refreshLayout.setRefreshing(true);
        final Call<String> call = ApiClient.getRetrofit(0).create(ApiService.class).getCarsStates(
                "manufacturer;model");
        call.enqueue(ScreenPaymentsCarsList.this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onFailure(Call<String> call, Throwable e) {
        // Notifying shows the cleared list as empty, and the refresh spinner is stopped.
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        e.printStackTrace();
    }



    @Override
    public void onPause() {

        super.onPause();
    }



    @Override
    public void onRefresh() {
        // Emptying and notifying here makes the list go blank immediately while the new request
        // runs.
        vehicles.clear();
        adapter.notifyDataSetChanged();
        requestVehicles();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        Log.i("TEST", String.valueOf(response.code()));
        Log.i("TEST", response.message());
        Log.i("TEST", response.raw().toString());
        if (response.code() == 200 && response.body() != null)
        {
            // Routes by the request URL found in the raw response text; the two checks are
            // independent.
            if (response.raw().toString().contains("/cars")) {
                try {
                    JSONArray jarrUserBalance = new JSONArray(response.body());
                    loadVehicles(jarrUserBalance);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (response.raw().toString().contains("/subscriptions")) {
                try {
                    JSONArray jarrUserBalance = new JSONArray(response.body());
                    applySubscriptions(jarrUserBalance);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        else
        {
            refreshLayout.setRefreshing(false);
            Log.e("TEST", "ERROR!");
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds one DataItem per usable car, then starts the subscriptions request whatever the
     * outcome of parsing.
     */
    public void loadVehicles(JSONArray jsonArray){

        DebugLog.logDebug("manageJSON " + jsonArray.toString(), getClass());

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonVehicle = jsonArray.getJSONObject(i);
                JSONArray jsonOptions;
                // Cars without a vehicle_id or an options array are skipped entirely.
                boolean skip = jsonVehicle.isNull("vehicle_id") || jsonVehicle.isNull("options");
                if(skip) continue;

                jsonOptions = jsonVehicle.getJSONArray("options");
                String carModel = null;
                String carManufacturer = null;

                for(int o = 0;o <  jsonOptions.length(); o++){
                    JSONObject jsonOpt = jsonOptions.getJSONObject(o);
                    // Options missing a name or value are ignored; if a name repeats, the last
                    // value wins.
                    skip = jsonOpt.isNull("jsonVarName") ||
                            jsonOpt.isNull("attrValue");
                    if(skip) continue;
                    String attribute = jsonOpt.getString("jsonVarName");
                    String attrValue = jsonOpt.getString("attrValue");
                    if(attribute.equals("manufacturer"))
                        carManufacturer = attrValue;
                    else if(attribute.equals("model"))
                        carModel = attrValue;
                }
                // Cars with neither a manufacturer nor a model are not listed.
                if((carModel == null) && (carManufacturer == null))
                    continue;
                // Manufacturer "M" and model "X" give "M X"; only "M" gives "M"; only "X" leaves
                // "X".
                if(carManufacturer != null) {
                    if(carModel != null) carModel = carManufacturer + " " + carModel;
                    else carModel = carManufacturer;
                }
                // Names rejected by AppUtils.isModelAllowed are dropped.
                if(AppUtils.isModelAllowed(this, carModel)) {
                    DataItem data = new DataItem(carModel, jsonVehicle.getString("vehicle_id"));
                    if(!jsonVehicle.isNull("plate_number"))
                        data.title += " " + jsonVehicle.getString("plate_number").toUpperCase();
                    vehicles.add(data);
                }
            }
        }
        catch (Exception e) {
            // One malformed entry ends the loop early; cars added before it stay in the list.
            e.printStackTrace();
        }

        // Enqueued only after the cars are parsed, so applySubscriptions always matches against a
        // filled list.
        final Call<String> call = ApiClient.getRetrofit(0).create(ApiService.class).getActiveSubscriptions();
        call.enqueue(ScreenPaymentsCarsList.this);
    }
    /**
     * Marks vehicles that have an active subscription and ends the refresh chain.
     */
    public void applySubscriptions(JSONArray jsonArray){

        DebugLog.logDebug("manageJSONArraySubs " + jsonArray.toString(), getClass());

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonSubscr = jsonArray.getJSONObject(i);
                boolean skip = jsonSubscr.isNull("vehicleId");
                if (skip) continue;
                String vehicleId = jsonSubscr.getString("vehicleId");
                // Only the first vehicle with a matching id is considered
                for (DataItem item : vehicles) {
                    if(!item.subtitle.equals(vehicleId)) continue;
                    // An item already enabled by an earlier record keeps its first values; later
                    // duplicates are ignored.
                    if(item.enabled) break;
                    item.enabled = true;
                    if(!jsonSubscr.isNull("subscriptionStartDate") &&
                    !jsonSubscr.isNull("subscriptionExpirationDate")) {
                        String subStart = jsonSubscr.getString("subscriptionStartDate");
                        String subExp = jsonSubscr.getString("subscriptionExpirationDate");
                        int subPercentage = calculatePercentage(subStart, subExp);
                        // The adapter receives the elapsed percentage through the type field.
                        item.type = subPercentage;
                        DebugLog.logDebug("subPercentage " + subPercentage, getClass());
                        // The tag holds the expiry date as AppUtils.formatIsoToDate renders it.
                        item.tag = AppUtils.formatIsoToDate(subExp);
                    }

                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when parsing threw, so the spinner always stops after this reply.
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
    }
    /**
     * Returns the share of the subscription period already elapsed, in whole percent. A 10-day
     * period with 2.5 days gone gives 100*2.5/10 = 25; 3 of 7 days gives 300/7 = 42 after integer
     * division; any parse failure gives 0.
     */
    public int calculatePercentage(String subStart, String subExp){
        // Both strings are read as GMT; DateFormat.parse reads from the start of the text, so a
        // trailing "Z" or fraction is ignored.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date now = new Date();
        Date subExpDate;
        Date subStartDate;
        try {
            subExpDate = dateFormat.parse(subExp);
            subStartDate = dateFormat.parse(subStart);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        long nowTime = now.getTime();
        long subStartTime = subStartDate.getTime();
        long subExpTime = subExpDate.getTime();
        long dividend = nowTime - subStartTime;
        long divisor = subExpTime - subStartTime;
        // Result drops below 0 before the start and goes above 100 after expiry; equal start and
        // expiry give 0.
        long result = divisor != 0 ? (100 * dividend) / divisor : 0;
        DebugLog.logDebug(nowTime + " " + subStartTime + " " + subExpTime, getClass());
        DebugLog.logDebug(dividend + " " + divisor, getClass());
        DebugLog.logDebug(result + " ", getClass());
        // Narrowed to int for DataItem.type.
        return (int)result;
    }

}
