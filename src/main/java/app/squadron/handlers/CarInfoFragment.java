/*
 * Shows the selected vehicle's details as list rows and keeps them in step with a cached car_list
 * table and the server. onViewCreated builds rows from the cached row through populateItems, then
 * requests car states and the vehicle record; swipe refresh and one bus event code repeat both
 * requests. Every reply enters onResponse, which hands states to applyOdometerArray and the record
 * to applyVehicleInfo; these patch rows by fixed position, so they rely on the order populateItems
 * creates. The odometer source, both readings and hasCan are fields shared with row edits, which
 * send updates through the same callback.
 */
package app.squadron.handlers;

import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;
import app.squadron.api.BusEvent;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.squadron.App;
import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.crypto.DateUtils;
import app.database.AssetDatabase;
import app.database.AssetReader;
import app.database.DatabaseSaveHelper;
import app.squadron.isuzu.R;
import app.squadron.ui.NoDataBlock;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the Retrofit callback for every request it enqueues, so one onResponse handles states,
 * vehicle reads and vehicle updates; it also takes swipe refreshes and row edits from
 * CarItemsAdapter.
 */
public class CarInfoFragment extends Fragment implements Callback<String>, SwipeRefreshLayout.OnRefreshListener, CarItemsAdapter.ItemChangeListener {
    /**
     * Passed to ApiClient.getRetrofit for every client built in this class.
     */
    public static final int DEFAULT_VALUE = 0;
    public CarItemsAdapter adapter;
    public FrameLayout progressFrame;
    /**
     * Backing list of the adapter; populateItems fills it with eight field rows plus a delete
     * button row, and other methods index that order by position.
     */
    public ArrayList<EditableField> items = new ArrayList<>();
    public io.reactivex.rxjava3.disposables.Disposable itemStore = io.reactivex.rxjava3.internal.disposables.EmptyDisposable.INSTANCE;
    /**
     * The no-data view currently added to swipeFrameLayout, or null while none is shown.
     */
    public NoDataBlock emptyBlock = null;
    public SwipeRefreshLayout refreshLayout;
    public ApiService vehicleService;
    /**
     * Taken from the vehicle option whose jsonVarName is hascan in any letter case; it sets the
     * required flag of the odometer source row.
     */
    public boolean hasCan = false;
    /**
     * Readings from the car's last state, 0 until a states reply carries them; 0 is treated as no
     * reading.
     */
    public int lastOdometer;
    public int calculatedOdometer;
    /**
     * Null until the server or the user picks a source; while null the source row shows a dash and
     * no distance is shown or saved.
     */
    public CarInfoFragment.OdometerSource odometerSource = null;

    public CarInfoFragment() {
    }

    /**
     * Registered in onResume and unregistered in onPause and onDestroy, so bus events arrive only
     * while the fragment is resumed.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(BusEvent event) {
        DebugLog.logDebug(event.code + "", this.getClass());
        // Code 679 re-requests both the car states and the vehicle record, the same as a swipe
        // refresh.
        if (event.code == 679) {
            this.fetchVehicles();
            this.fetchVehicle(App.vehicleId);
        }
    }

    /**
     * Every request from this fragment lands here, and the reply is routed by matching paths in
     * the raw response's string form, not by which method enqueued it.
     */
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        DebugLog.logDebug(response.code() + "", this.getClass());
        DebugLog.logDebug(response.message(), this.getClass());
        DebugLog.logDebug(response.raw().toString(), this.getClass());
        // Any other status or a missing body hides the spinner and clears the rows into the
        // no-data state, whichever request it answered.
        if (response.code() == 200 && response.body() != null) {
            String rawBoby;
            // A malformed states array falls back to the empty state, while a malformed vehicle
            // object further down is only logged and leaves the rows as they are.
            if (response.raw().toString().contains("/cars/states")) {
                rawBoby = response.body();

                try {
                    this.applyOdometerArray(new JSONArray(rawBoby));
                } catch (Exception ex) {
                    this.showEmptyState(true);
                    ex.printStackTrace();
                }
            } else if (response.raw().toString().contains("/api/v1/vehicles/")) {
                // A GET reply is parsed as the vehicle record; a reply to any other method is not
                // parsed, only the spinner is hidden and a toast shown.
                String method = response.raw().request().method();
                if (method.equals("GET")) {
                    rawBoby = response.body();

                    try {
                        this.applyVehicleInfo(new JSONObject(rawBoby));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    this.setLoadingState(false);
                    AppUtils.showToast(this.getContext(), App.getAppContext().getString(R.string.geofence_save_success));
                }
            }
        } else {
            this.setLoadingState(false);
            this.showEmptyState(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.infoListView);
        this.adapter = new CarItemsAdapter(this.getActivity(), this.items, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        listView.addItemDecoration(new DividerItemDecoration(this.requireContext(), 1));
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(this.adapter);
        this.progressFrame = view.findViewById(R.id.progressBar);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // When App.demoMode is set, data comes only from the local asset database, refresh is
        // disabled and no network calls are made.
        if (App.demoMode) {
            this.refreshLayout.setEnabled(false);
            // Reads the car from the bundled asset database instead of the cached table.
            AssetDatabase helper = new AssetDatabase(view.getContext());
            String vehicleId = App.vehicleId;
            JSONArray items = new JSONArray();
            SQLiteDatabase database = helper.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("car_list");
            String[] sqlSelect = new String[]{"vehicle_id", "manufacturer", "model", "plate_number", "vin", "odometer"};
            String sqlWhere = "vehicle_id = ?";
            String[] args = new String[]{vehicleId};
            Cursor carCursor = qb.query(database, sqlSelect, sqlWhere, args, (String) null, (String) null, (String) null);
            // Only the first matching row is used; with none, items stays empty and populateItems
            // shows the no-data block.
            if (carCursor.moveToFirst()) {
                JSONObject item = new JSONObject();

                // A failing column read is logged and the partly filled object is still added.
                try {
                    item.put("vehicle_id", vehicleId);
                    item.put("manufacturer", carCursor.getString(carCursor.getColumnIndex("manufacturer")));
                    item.put("model", carCursor.getString(carCursor.getColumnIndex("model")));
                    item.put("vin", carCursor.getString(carCursor.getColumnIndex("vin")));
                    // The odometer is copied only when the column is not NULL; otherwise the
                    // mileage row falls back to a dash.
                    if (!carCursor.isNull(carCursor.getColumnIndex("odometer"))) {
                        item.put("odometer", carCursor.getString(carCursor.getColumnIndex("odometer")));
                    }

                    item.put("plate_number", AssetReader.formatPlateNumber(carCursor.getString(carCursor.getColumnIndex("plate_number"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                items.put(item);
            }

            carCursor.close();
            database.close();
            // isOffline false lets the mileage row show the asset odometer, since no states reply
            // follows in demo mode.
            this.populateItems(items, false);
        } else {
            this.refreshLayout.setOnRefreshListener(this);
            DatabaseSaveHelper helper = new DatabaseSaveHelper(view.getContext(), "car_list");
            String vehicleId = App.vehicleId;
            // The helper's connection is opened lazily here and closed again once the rows are
            // built.
            if (helper.database == null) {
                helper.database = helper.getReadableDatabase();
            }
            JSONArray items = new JSONArray();
            // Without a selected vehicle id no query runs and the rows start empty.
            if (vehicleId != null) {
                SQLiteDatabase database = helper.database;
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("car_list");
                String[] sqlSelect = new String[]{"vehicle_id", "manufacturer", "model", "plate_number", "vin", "odometer"};
                String sqlWhere = "vehicle_id = ?";
                String[] args = new String[]{vehicleId};
                Cursor carCursor = qb.query(database, sqlSelect, sqlWhere, args, (String) null, (String) null, (String) null);
                // An empty cursor leaves items empty, so populateItems shows the empty block until
                // the car states reply builds the rows.
                if (carCursor != null && carCursor.getCount() != 0 && carCursor.getColumnCount() != 0) {
                    if (carCursor.moveToFirst()) {
                        JSONObject item = new JSONObject();
                        try {
                            item.put("vehicle_id", vehicleId);
                            item.put("manufacturer", carCursor.getString(carCursor.getColumnIndex("manufacturer")));
                            item.put("model", carCursor.getString(carCursor.getColumnIndex("model")));
                            item.put("vin", carCursor.getString(carCursor.getColumnIndex("vin")));
                            if (!carCursor.isNull(carCursor.getColumnIndex("odometer"))) {
                                item.put("odometer", carCursor.getString(carCursor.getColumnIndex("odometer")));
                            }
                            item.put("plate_number", AssetReader.formatPlateNumber(carCursor.getString(carCursor.getColumnIndex("plate_number"))));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        items.put(item);
                    }
                    carCursor.close();
                }
            }
            // isOffline true keeps the cached odometer out of the mileage row; the distance then
            // comes from the states reply.
            this.populateItems(items, true);

            helper.close();

            // Both requests start after the cached rows exist, so their replies can patch rows by
            // position.
            this.fetchVehicles();
            this.fetchVehicle(App.vehicleId);
        }

    }

    /**
     * Applies the single vehicle record: the odometer source code to rows 3 and 4, and the
     * certificate number to row 7.
     */
    public void applyVehicleInfo(JSONObject vehicle) {
        DebugLog.logDebug("manageInfoJSON " + vehicle, this.getClass());

        try {

            // The server code is matched against the OdometerSource codes, e.g. 1 gives GPS; an
            // unknown code leaves the source null, so row 3 shows a dash.
            if (!vehicle.isNull("odometer_data_source")) {
                int ods = vehicle.getInt("odometer_data_source");
                OdometerSource[] sources = OdometerSource.values();
                int count = sources.length;

                int index;
                OdometerSource type;
                OdometerSource found = null;
                for (index = 0; index < count; ++index) {
                    type = sources[index];
                    if (type.code == ods) {
                        found = type;
                        break;
                    }
                }
                this.odometerSource = found;

                this.refreshSourceRow();
                this.refreshDistanceRow();
            }

            if (!vehicle.isNull("sts_number")) {
                // Row 7 is the certificate row built by populateItems; its label receives the
                // formatted number.
                EditableField item = this.items.get(7);
                String newValue = vehicle.getString("sts_number");
                if (!item.label.equals(newValue)) {
                    item.label = AssetReader.formatStsNumber(newValue);
                    this.adapter.notifyDataSetChanged();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row's flags choose the single field that is sent: changed marks the plate row, hasMenu
     * the odometer source row and highlighted the certificate row, checked in that order; any
     * other row sends nothing.
     */
    public void onInfoRowClicked(EditableField row) {
        try {
            JSONObject payload = new JSONObject();
            if (row.changed) {
                payload.put("plate_number", row.label);
            } else if (row.hasMenu) {
                // The picked label is compared with the GPS text and anything else means ODOMETER;
                // rows and the cached odometer change before the request, without waiting for the
                // reply.
                this.odometerSource = row.label.equals(this.requireContext().getString(R.string.info_gps)) ? OdometerSource.GPS : OdometerSource.ODOMETER;
                this.refreshSourceRow();
                this.refreshDistanceRow();
                this.updateOdometerInfo();
                payload.put("odometer_data_source", this.odometerSource.code);
            } else {
                if (!row.highlighted) {
                    return;
                }

                payload.put("sts_number", row.label);
            }

            // The spinner stays until onResponse or onFailure hides it.
            this.setLoadingState(true);
            // A new client is built for each call, and the reply comes back to this fragment as
            // callback.
            ApiService service = ApiClient.getRetrofit(DEFAULT_VALUE).create(ApiService.class);
            Call<String> call = service.updateVehicle(App.vehicleId, payload.toString());
            call.enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the reading of the current source to the cached car_list table: calculatedOdometer for
     * GPS, lastOdometer for ODOMETER. A null source or a zero reading saves nothing.
     */
    public final void updateOdometerInfo() {
        int odometer = this.odometerSource == null ? 0 : (this.odometerSource == OdometerSource.GPS ? this.calculatedOdometer : this.lastOdometer);
        if (odometer != 0) {
            DatabaseSaveHelper helper = new DatabaseSaveHelper(this.getContext(), "car_list");
            String vehicleId = App.vehicleId;
            double value = odometer;
            DebugLog.logDebug("addInfo " + vehicleId + " " + value, DatabaseSaveHelper.class);
            if (helper.database == null) {
                helper.database = helper.getWritableDatabase();
            }
            ContentValues values = new ContentValues();
            values.put("odometer", value);
            // Row already present: update it instead
            if ((int) helper.database.insertWithOnConflict(helper.tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                helper.database.update(helper.tableName, values, "vehicle_id = ?", new String[]{vehicleId});
            }
        }
    }

    /**
     * Rewrites row 3 from the current source and marks it required when the car has CAN; does
     * nothing before any rows exist.
     */
    public final void refreshSourceRow() {
        String currentValue = "-";
        if (!this.items.isEmpty()) {
            if (this.odometerSource != null) {
                switch (this.odometerSource) {
                    case ODOMETER:
                        currentValue = this.getString(R.string.info_odometer);
                        break;
                    case GPS:
                        currentValue = this.getString(R.string.info_gps);
                }
            }

            EditableField item = this.items.get(3);
            item.required = this.hasCan;
            if (!item.label.equals(currentValue)) {
                item.label = currentValue;
            }

            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rewrites mileage row 4 with the current source's reading, e.g. ODOMETER with lastOdometer
     * 15230 gives "15230 " followed by the distance unit text; a zero reading keeps the old label.
     */
    public final void refreshDistanceRow() {
        if (!this.items.isEmpty()) {
            int odometer = this.odometerSource == null ? 0 : (this.odometerSource == OdometerSource.GPS ? this.calculatedOdometer : this.lastOdometer);
            if (odometer != 0) {
                EditableField item = this.items.get(4);
                String newValue = odometer + " " + this.getResources().getString(R.string.unit_distance);
                if (!item.label.equals(newValue)) {
                    item.label = newValue;
                    this.adapter.notifyDataSetChanged();

                }
            }
        }
    }

    /**
     * Asks for the states of all cars; the reply is handled in applyOdometerArray.
     */
    public final void fetchVehicles() {
        ApiService service = ApiClient.getRetrofit(DEFAULT_VALUE).create(ApiService.class);
        Call<String> call = service.getCarsStates("");
        call.enqueue(this);
    }

    /**
     * Asks for one vehicle record; its GET reply is handled in applyVehicleInfo.
     */
    public final void fetchVehicle(String userId) {
        ApiService service = ApiClient.getRetrofit(DEFAULT_VALUE).create(ApiService.class);
        Call<String> call = service.getVehicle(userId);
        call.enqueue(this);
    }

    /**
     * Finds the current vehicle in the car states array and applies its options, activation date
     * and odometer readings to the rows and the cache.
     */
    public void applyOdometerArray(JSONArray items) {
        DebugLog.logDebug("manageOdometerJSONArray" + items, this.getClass());
        DebugLog.logDebug("manageJSON " + items, this.getClass());
        // The reply can arrive after the view is destroyed; then it is only logged.
        if (this.getView() == null) {
            DebugLog.logDebug("NULL JSON", this.getClass());

        } else {

            try {
                JSONObject vehicle = null;
                JSONObject carState = null;
                boolean stateFound = false;

                for (int k = 0; k < items.length(); ++k) {
                    vehicle = items.getJSONObject(k);
                    // Only an entry with a device and a vehicle_id equal to App.vehicleId counts;
                    // without one nothing is updated.
                    if (!vehicle.isNull("device_id") && !vehicle.isNull("vehicle_id") && vehicle.getString("vehicle_id").equals(App.vehicleId)) {
                        if (!vehicle.isNull("vehicle_last_state")) {
                            carState = vehicle.getJSONObject("vehicle_last_state");
                        }

                        stateFound = true;
                        break;
                    }
                }

                // With no matching entry every row and reading stays unchanged.
                if (!stateFound) {
                    return;
                }

                // Without a cached row the rows are built from this reply.
                if (this.items.isEmpty()) {
                    // The whole array is passed, and populateItems picks the same matching entry
                    // itself.
                    this.populateItems(items, true);
                }

                // hasCan is re-read from each live reply and row 3 is refreshed whenever the
                // option is found.
                if (!vehicle.isNull("options")) {
                    JSONArray options = vehicle.getJSONArray("options");

                    for (int o = 0; o < options.length(); ++o) {
                        JSONObject option = options.getJSONObject(o);
                        if (!option.isNull("jsonVarName") && !option.isNull("attrValue")) {
                            String optName = option.getString("jsonVarName");
                            if (optName.toLowerCase().equals("hascan")) {
                                this.hasCan = option.optBoolean("attrValue");
                                this.refreshSourceRow();
                            }
                        }
                    }
                }

                EditableField valueItem;
                String newValue;

                // The activation date goes to row 5, the registration row, in user-friendly form.
                if (!vehicle.isNull("tcu_activation_date")) {
                    valueItem = this.items.get(5);
                    newValue = DateUtils.toUserFriendlyDateString(vehicle.getString("tcu_activation_date"));
                    if (!valueItem.label.equals(newValue)) {
                        valueItem.label = newValue;
                        this.adapter.notifyDataSetChanged();
                    }
                }

                // Without vehicle_last_state there are no readings, so the distance row and the
                // cache stay as they were.
                if (carState == null) {
                    return;
                }

                // Each reading is replaced only when present, so a reply carrying only one keeps
                // the other from earlier.
                if (!carState.isNull("last_odometer")) {
                    this.lastOdometer = carState.getInt("last_odometer");
                }

                if (!carState.isNull("last_odometer_calculated")) {
                    this.calculatedOdometer = carState.getInt("last_odometer_calculated");
                }

                this.refreshDistanceRow();
                this.updateOdometerInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Rebuilds all rows for the entry whose vehicle_id equals App.vehicleId. An empty array shows
     * the no-data block instead, and if no entry matches only the delete button row is added.
     */
    public void populateItems(JSONArray items, Boolean isOffline) {
        DebugLog.logDebug("manageJSONArray " + items, this.getClass());
        if (items.length() == 0) {
            this.showEmptyState(true);

        } else {
            this.items.clear();

            try {
                for (int k = 0; k < items.length(); ++k) {
                    JSONObject car = items.getJSONObject(k);
                    if (!car.isNull("vehicle_id") && car.getString("vehicle_id").equals(App.vehicleId)) {
                        this.items.add(new EditableField(this.getResources().getString(R.string.info_brand), !car.isNull("manufacturer") ? car.getString("manufacturer") : "-"));
                        this.items.add(new EditableField(this.getResources().getString(R.string.info_model), !car.isNull("model") ? car.getString("model") : "-"));
                        this.items.add(new EditableField(this.getResources().getString(R.string.info_vin), !car.isNull("vin") ? car.getString("vin") : "-"));
                        if (!car.isNull("options")) {
                            JSONArray options = car.getJSONArray("options");

                            for (int o = 0; o < options.length(); ++o) {
                                JSONObject option = options.getJSONObject(o);
                                if (!option.isNull("jsonVarName") && !option.isNull("attrValue")) {
                                    String optName = option.getString("jsonVarName");
                                    if (optName.toLowerCase().equals("hascan")) {
                                        this.hasCan = option.optBoolean("attrValue");
                                    }
                                }
                            }
                        }

                        // Row 3 must be in the list before refreshSourceRow runs, since it writes
                        // into that position; row 4 is added before refreshDistanceRow for the
                        // same reason.
                        EditableField odometerSourceItem = new EditableField(this.getString(R.string.info_odometer_source), "-");
                        odometerSourceItem.hasMenu = true;
                        this.items.add(odometerSourceItem);
                        this.refreshSourceRow();
                        // In offline mode the mileage starts as a dash even when an odometer is
                        // cached.
                        this.items.add(new EditableField(this.getString(R.string.info_mileage), !car.isNull("odometer") && !isOffline ? car.getString("odometer") + " " + getResources().getString(R.string.unit_distance) : "-"));

                        this.refreshDistanceRow();
                        this.items.add(new EditableField(this.getString(R.string.info_registration), "−"));
                        // The plate row is flagged changed and the certificate row highlighted;
                        // onInfoRowClicked uses these flags to choose the field it sends.
                        EditableField stsField = new EditableField(this.getResources().getString(R.string.info_number), !car.isNull("plate_number") ? AssetReader.formatPlateNumber(car.getString("plate_number")) : "-", true);
                        stsField.changed = true;
                        this.items.add(stsField);
                        EditableField pNumberField = new EditableField(this.getResources().getString(R.string.info_certificate), !car.isNull("sts_number") ? AssetReader.formatStsNumber(car.getString("sts_number")) : "-", true);
                        pNumberField.highlighted = true;
                        this.items.add(pNumberField);
                        // Stops at the first match, so any later entry with the same id is
                        // ignored.
                        break;
                    }
                }
            } catch (Exception e) {
                // On a parse error the rows built so far stay, without the delete row, and the
                // list is not redrawn.
                e.printStackTrace();
                return;
            }

            // The delete button row always comes last.
            this.items.add(new EditableField(EditableField.FieldMode.DELETE_BUTTON));
            this.adapter.notifyDataSetChanged();
            this.showEmptyState(false);
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.vehicleService = ApiClient.getRetrofit(DEFAULT_VALUE, true, true).create(ApiService.class);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_info, container, false);
    }

    public void onDestroy() {
        DebugLog.logDebug("onDestroy", this.getClass());
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        DebugLog.logDebug("onFailure", this.getClass());
        t.printStackTrace();
        this.setLoadingState(false);
        // A failed call switches to the no-data block only when the rows were never fully built: a
        // full set has nine rows, and a build without a match has one.
        if (this.items.size() < 3) {
            this.showEmptyState(true);

        }
    }

    public void onPause() {
        DebugLog.logDebug("onPause", this.getClass());
        // Removes the no-data block on leaving; only a later empty or failed reply adds it again.
        this.showEmptyState(false);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onRefresh() {
        this.fetchVehicles();
        this.fetchVehicle(App.vehicleId);
    }

    @Override
    public void onResume() {
        DebugLog.logDebug("onResume", this.getClass());
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }

        super.onResume();
    }

    /**
     * Swipe refresh is disabled while the progress frame shows, so no second refresh can start
     * meanwhile.
     */
    public final void setLoadingState(Boolean isLoading) {
        this.refreshLayout.setEnabled(!isLoading);
        this.progressFrame.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or removes the single no-data block over the list and stops the refresh spinner.
     * Showing it also clears every row, and nothing happens once the view is gone.
     */
    public final void showEmptyState(boolean showEmpty) {
        View view = this.getView();
        if (view != null) {

            this.refreshLayout.setRefreshing(false);
            FrameLayout swipeFrameLayout = (FrameLayout) view.findViewById(R.id.swipeFrameLayout);
            if (showEmpty) {
                this.items.clear();
                this.adapter.notifyDataSetChanged();
                // Only one block is added, however often the empty state is requested.
                if (this.emptyBlock == null) {
                    this.emptyBlock = new NoDataBlock(view.getContext(), true);
                    this.emptyBlock.setHeaderText(view.getResources().getString(R.string.no_data));
                    swipeFrameLayout.addView(this.emptyBlock);
                }
            } else if (this.emptyBlock != null) {
                swipeFrameLayout.removeView(this.emptyBlock);
                this.emptyBlock = null;
            }

        }
    }

    /**
     * The codes match the odometer_data_source values exchanged with the server.
     */
    public enum OdometerSource {

        ODOMETER(0),

        GPS(1);

        public final int code;

        OdometerSource(int code) {
            this.code = code;
        }

    }
}
