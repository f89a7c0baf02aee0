/*
 * Shows the user's cars as a tappable list for the insurance section. onCreate fills the list from
 * the car records cached in the "car_list" database, then calls loadCars, which also runs on every
 * swipe refresh and first asks the server for the current user. A 200 reply to that call triggers
 * the car-state request, and both replies come back through the single onResponse, which sends the
 * car array to parseVehicles. parseVehicles rebuilds the shared vehicles list and redraws the
 * adapter, and tapping a car stores its vehicle id in App.vehicleId and opens ScreenInsurance.
 */
package app.squadron.ui;

import app.squadron.handlers.InsuranceItem;
import app.squadron.handlers.TouchProfileAdapter;
import app.squadron.api.ApiService;
import app.squadron.api.ApiClient;
import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.database.AssetReader;
import app.database.DatabaseSaveHelper;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.squadron.App;
import app.squadron.isuzu.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScreenInsuranceCarsList extends AppCompatActivity implements TouchProfileAdapter.ItemEventListener, Callback<String>,
        SwipeRefreshLayout.OnRefreshListener {


    public SwipeRefreshLayout refreshLayout;
    /**
     * Backs the adapter. It starts as the cached database records and is later cleared and
     * refilled in place by parseVehicles, so a position in onItemClick indexes into whichever list
     * was shown last.
     */
    public ArrayList<InsuranceItem> vehicles = new ArrayList<>();
    public TouchProfileAdapter adapter;


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);


        BlockHeader blockHeader = new BlockHeader(this);
        LinearLayout parentLayout = (LinearLayout)findViewById(R.id.parentLayout);
        parentLayout.addView(blockHeader, 0);
        blockHeader.setHeaderText(getResources().getString(R.string.more_insurance));
        blockHeader.setBackButton(false);


        BlockBottom blockBottom = new BlockBottom(this, 3);
        parentLayout.addView(blockBottom);


        // The cached records are read and the helper is closed before any network call, so the
        // list has content while the refresh runs.
        DatabaseSaveHelper saver = new DatabaseSaveHelper(this, "car_list");
        vehicles = saver.loadCarRecords();
        saver.close();


        RecyclerView myRecycler = (RecyclerView) findViewById(R.id.recycleView);

        // The adapter acts both as the item touch listener and as the data adapter, and it reports
        // taps back to this activity through the ItemEventListener callbacks.
        adapter = new TouchProfileAdapter(this, myRecycler, vehicles, this);
        myRecycler.addOnItemTouchListener(adapter);
        myRecycler.setAdapter(adapter);

        RecyclerView.LayoutManager myLayoutManager = new LinearLayoutManager(ScreenInsuranceCarsList.this, RecyclerView.VERTICAL, false);
        myRecycler.setLayoutManager(myLayoutManager);


        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        myRecycler.addItemDecoration(dividerItemDecoration);


        // Starts the same refresh that a swipe triggers through onRefresh.
        loadCars();

    }


    @Override public void onResume() {
        super.onResume();
    }



    @Override
    public void onBackPressed() {
        finish();
    }



    @Override
    public void onItemClick(View v, int position) {
        Log.i("TEST", "You clicked Item: " + "at position:" + position);
        Log.i("TEST", "history:" + vehicles + " " + vehicles.size() + position );

        // The vehicle_id stored in zoneName is passed to the next screen through the App.vehicleId
        // static field.
        App.vehicleId = vehicles.get(position).zoneName;

        startActivity(new Intent(this,ScreenInsurance.class));
    }


    /**
     * Long presses are only logged.
     */
    @Override public void onItemLongPress(View v, int position) {
        DebugLog.logDebug("onLongItemClick"+ "  "+position, getClass());

    }


    //retrofit

    public final void loadCars() {
        //get/load JSON from API
        if (!refreshLayout.isRefreshing()) refreshLayout.setRefreshing(true);
        // The list stays hidden until the user call returns a response.
        findViewById(R.id.recycleView).setVisibility(View.INVISIBLE);

        // The reply arrives in onResponse on this activity. The spinner is switched on first only
        // if a swipe has not already done so.
        ApiClient
                .getRetrofit(3)
                .create(ApiService.class)
                .getCurrentUser()
                .enqueue(this);
    }



    @Override
    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        Log.i("TEST", String.valueOf(response.code()));
        Log.i("TEST", response.message());
        Log.i("TEST", response.raw().toString());

        // Both calls report to this one callback, so the request URL in the raw response tells
        // them apart. A user response that is not 200 stops the refresh spinner and shows the
        // cached list.
        if (response.raw().toString().contains("/user-management/me")){
            Log.i("TEST", response.raw().toString());
            // Only a successful user reply leads to the car request. The car reply is told apart
            // from this one because its URL lacks the user path.
            if (response.code() == 200) {
                findViewById(R.id.recycleView).setVisibility(View.VISIBLE);
                //start loading vehicles
                if (!refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(true);

                // The car request asks for the manufacturer and model options, which parseVehicles
                // reads from each car's options array.
                ApiClient
                        .getRetrofit(0)
                        .create(ApiService.class)
                        .getCarsStates("manufacturer;model")
                        .enqueue(this);
            } else {
                findViewById(R.id.recycleView).setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
                Log.e("TEST", "ERROR!");
            }



        } else {
            // A 200 car reply is parsed as a top-level JSON array. If the body is not an array,
            // the exception is printed and parseVehicles is not reached.
            if (response.code() == 200 && response.body() != null) {
                try {
                    JSONArray json = new JSONArray(response.body());
                    parseVehicles(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                refreshLayout.setRefreshing(false);
                Log.e("TEST", "ERROR!");
            }
        }


    }



    @Override
    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        //conn problem
        refreshLayout.setRefreshing(false);
        // A connection failure on either request stops the spinner, and vehicles keeps its current
        // contents.
        t.printStackTrace();
    }




    /**
     * Each array entry becomes one InsuranceItem. Entries without vehicle_id or options are
     * skipped, and so are entries whose options name neither manufacturer nor model. The display
     * name joins what is present: manufacturer A and model B give "A B", only A gives "A", and
     * only B gives "B". If an option name repeats, the later value wins.
     */
    public void parseVehicles(JSONArray json) {
        DebugLog.logDebug("manageJSON "+json.toString(), getClass());
        vehicles.clear();


        try {
            for (int i = 0; i < json.length(); i++) {

                JSONObject vehicle = json.getJSONObject(i);
                if (vehicle.isNull("vehicle_id") || vehicle.isNull("options"))continue;

                JSONArray optionsArray = vehicle.getJSONArray("options");

                String manufacturer = null;
                String model = null;

                for (int k=0; k<optionsArray.length(); k++){
                    JSONObject option = optionsArray.getJSONObject(k);

                    if (option.isNull("jsonVarName") || option.isNull("attrValue")) continue;
                    String varName = option.getString("jsonVarName");
                    String attrValue = option.getString("attrValue");

                    if (varName.equals("manufacturer")){
                        manufacturer = attrValue;
                    } else if (varName.equals("model")){
                        model = attrValue;
                    }
                }

                if (model == null && manufacturer == null) continue;

                String modelName;
                if (manufacturer != null){
                    if (model != null){
                        modelName = manufacturer+" "+model;
                    } else {
                        modelName = manufacturer;
                    }
                } else {
                    modelName = model;
                }

                // Names that AppUtils.isModelAllowed rejects are left out of the list.
                if (!AppUtils.isModelAllowed(this, modelName)) continue;



                InsuranceItem carItem = new InsuranceItem(modelName);

                // zoneName carries the server vehicle_id that onItemClick hands on. title holds
                // the formatted, upper-cased plate and stays unset when the plate is null.
                carItem.zoneName = vehicle.getString("vehicle_id");
                if(!vehicle.isNull("plate_number")) {
                    carItem.title = AssetReader.formatPlateNumber(vehicle.getString("plate_number")).toUpperCase();
                }
                vehicles.add(carItem);
            }


        } catch (Exception e){
            // An error in any entry ends the loop, and cars added before it stay in the list.
            e.printStackTrace();
        }


        // This runs after the try as well, so the adapter is redrawn and the spinner stopped even
        // when parsing stops early.
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
    }



    @Override
    public void onRefresh() {
        // A swipe starts the whole two-step request again.
        loadCars();
    }


    @Override public void onPause() {
        super.onPause();
    }


    @Override public void onStop() {
        super.onStop();
    }

}
