/*
 * Shows the current vehicle's geofences in a pull-to-refresh list and opens ScreenGeozone to edit
 * one or to create a new one. Every resume or swipe calls refreshGeofences, which fetches the
 * geofence list. onResponse parses that list through loadGeofences, which keeps only zone type 3
 * entries and then requests the vehicle bindings. A second pass through onResponse marks the
 * listed geofences that are bound to App.vehicleId. Both requests share this activity as their
 * Callback, so onResponse tells them apart by the raw response text, and the stored coordinates
 * are only passed on when a new zone is created.
 */
package app.squadron.ui;

import app.squadron.api.ApiService;
import app.squadron.api.ApiClient;
import app.squadron.analytics.AnalyticsLogger;
import app.squadron.dialogs.CarTypes;
import app.squadron.handlers.InsuranceItem;
import app.squadron.handlers.GeofenceListAdapter;
import app.squadron.handlers.GeofenceLocationListener;
import app.squadron.util.DebugLog;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.squadron.App;
import app.squadron.isuzu.R;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScreenGeofence extends AppCompatActivity implements AdapterView.OnItemClickListener, Callback<String>, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The adapter is built from this list in onCreate; the code clears and refills this same
     * instance instead of replacing it, so every change must be followed by notifyDataSetChanged.
     */
    public ArrayList<InsuranceItem> geofences;
    public FusedLocationProviderClient locationClient;
    public GeofenceListAdapter geofenceAdapter;
    public LocationRequest locationRequest;
    public LocationCallback locationCallback;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Both stay 0.0 until a location fix is stored; they are read only when starting ScreenGeozone
     * to create a zone.
     */
    public double latitude;
    public double longitude;

    public ScreenGeofence() {
        this.geofences = new ArrayList<>();
    }

    /**
     * An entry is kept only when it has a non-null geofence_title and id and its
     * geofence_zone_type is 3. A missing or null type counts as 3, so
     * {"id":5,"geofence_title":"Home"} is kept while the same entry with type 1 is dropped. Each
     * kept entry's points are sorted by id.
     */
    public void loadGeofences(final JSONArray jsonArray) {
        this.geofences.clear();
        DebugLog.logDebug("manageJSON", getClass());
        // The single try covers the whole loop, so one bad element, such as a non-object or a
        // non-int type, stops parsing there; entries before it stay, and the adapter update and
        // bindings request below still run.
        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("geofence_title") && !jsonObject.isNull("geofence_title")) {
                    if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                        DebugLog.logDebug("JSONObject " + jsonObject.toString(), getClass());
                        final String string = jsonObject.getString("geofence_title");
                        final String string2 = jsonObject.getString("id");
                        int int1;
                        if (!jsonObject.isNull("geofence_zone_type")) {
                            int1 = jsonObject.getInt("geofence_zone_type");
                        }
                        else {
                            int1 = 3;
                        }
                        final InsuranceItem geofenceItem = new InsuranceItem(string, string2, false);
                        if (!jsonObject.isNull("geofence_points")) {
                            geofenceItem.jsonArray = sortGeofencesById(jsonObject.getJSONArray("geofence_points"));
                        }
                        if (int1 == 3) {
                            this.geofences.add(geofenceItem);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs even after a parse failure, so the view shows whatever was parsed and the spinner
        // stops.
        this.geofenceAdapter.notifyDataSetChanged();
        this.refreshLayout.setRefreshing(false);
        if (!App.demoMode) {
            // The bindings reply returns through onResponse and is recognised there by
            // "BindVehicle/All"; it has to follow the list load because it flags items already in
            // geofences.
            ApiClient.getRetrofit(0).create(ApiService.class).getGeofenceBindings().enqueue(this);
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        DebugLog.logDebug("onCreate ", getClass());
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_geofence);
        this.locationClient = LocationServices.getFusedLocationProviderClient(this);
        (this.locationRequest = LocationRequest.create()).setPriority(100);
        this.locationRequest.setInterval(10000L);
        this.locationRequest.setFastestInterval(5000L);
        DebugLog.logDebug("checkLocationEnabled", getClass());
        // 0 is PackageManager.PERMISSION_GRANTED; without fine location a request goes out with
        // code 100, and the last location is read only once onRequestPermissionsResult reports a
        // grant.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")) {
                DebugLog.logDebug("NO PERMISSION!", getClass());
            }
            // Asked on the first launch too, when the system has no rationale to show yet.
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" }, 100);
        }
        else {
            this.requestLastLocation();
        }
        // Takes the first non-null location in the batch, stores it and unregisters itself; a null
        // result or a batch of only null locations leaves the previous coordinates.
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(final LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                final Iterator<Location> iterator = locationResult.getLocations().iterator();
                while (iterator.hasNext()) {
                    final Location location = iterator.next();
                    if (location == null) {
                        continue;
                    }
                    ScreenGeofence.this.latitude = location.getLatitude();
                    ScreenGeofence.this.longitude = location.getLongitude();
                    // One fix is enough; stop further updates
                    ScreenGeofence.this.locationClient.removeLocationUpdates(ScreenGeofence.this.locationCallback);
                    break;
                }
            }
        };
        this.refreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.swipeRefreshLayout);
        this.refreshLayout.setOnRefreshListener(this);
        // Inserting at index 0 puts the header above the layout's existing content, while the
        // bottom bar is appended at the end.
        final BlockHeader header = new BlockHeader(this);
        final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.parentLayout);
        linearLayout.addView((View)header, 0);
        // The plate appears in parentheses after the car name only when it is non-null and
        // non-empty.
        if (App.carPlate != null && !App.carPlate.isEmpty()) {
            header.setTitleAndSubtitle(this.getResources().getString(R.string.notifications_geo_fence), App.carName + " (" + App.carPlate + ")");
        }
        else {
            header.setTitleAndSubtitle(this.getResources().getString(R.string.notifications_geo_fence), App.carName);
        }
        header.setBackButton(false);
        linearLayout.addView((View)new BlockBottom(this, 3));
        ((Button)this.findViewById(R.id.saveScheduleButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // These values are read when the button is clicked, not when the listener is set,
                // so the intent extras read below and any later location fix are picked up.
                final Intent intent = new Intent(ScreenGeofence.this, ScreenGeozone.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("vehicleId", App.vehicleId);
                intent.putExtra("carType", App.carType);
                intent.putExtra("carModel", App.carModel);
                ScreenGeofence.this.startActivity(intent);
            }
        });
        final Intent intent = this.getIntent();
        // These extras overwrite the shared App state before onResume runs refreshGeofences, so
        // the binding match in onResponse compares against this vehicle.
        if (intent.hasExtra("vehicleId")) {
            App.vehicleId = intent.getStringExtra("vehicleId");
        }
        if (intent.hasExtra("carModel")) {
            App.carModel = intent.getStringExtra("carModel");
        }
        if (intent.hasExtra("carType")) {
            App.carType = (CarTypes.CarType) intent.getSerializableExtra("carType");
        }
        // The DataString payload is only parsed; a malformed value is printed and does not stop
        // the screen from opening.
        if (intent.hasExtra("DataString")) {
            Log.i("TEST", "extras != null");
            try {
                new JSONObject(intent.getStringExtra("DataString"));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            Log.i("TEST", "no DataString");
        }
        final ListView listView = (ListView)this.findViewById(R.id.historyList);
        listView.setOnItemClickListener(this);
        // The adapter is created last in onCreate; refreshGeofences and loadGeofences dereference
        // it, relying on onResume coming after onCreate.
        listView.setAdapter(this.geofenceAdapter = new GeofenceListAdapter(this, this.geofences));
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
        Log.i("TEST", "You clicked Item: " + n2 + " at position:" + n);
        final InsuranceItem geofenceItem = this.geofences.get(n);
        Log.i("TEST", "IKIKI " + geofenceItem.value);
        final Intent intent = new Intent(this, ScreenGeozone.class);
        intent.putExtra("geoName", geofenceItem.name);
        intent.putExtra("geoID", geofenceItem.value);
        intent.putExtra("vehicleId", App.vehicleId);
        intent.putExtra("carType", App.carType);
        if (geofenceItem.jsonArray != null) {
            intent.putExtra("geoZone", geofenceItem.jsonArray.toString());
        }
        this.startActivity(intent);
    }

    @Override
    public void onResponse(final Call<String> call, final Response<String> response) {
        Log.i("TEST", String.valueOf(response.code()));
        Log.i("TEST", response.message());
        Log.i("TEST", response.raw().toString());
        if (response.code() == 200) {
            if (response.body() != null) {
                DebugLog.logDebug(response.body(), getClass());
                if (response.raw().toString().contains("BindVehicle/All")) {
                    final String s = response.body();
                    JSONArray jsonArray = null;
                    DebugLog.logDebug("manageGeoNotifications", getClass());
                    try {
                        // If the body is not an object holding a "data" array, nothing is flagged
                        // and the adapter is not notified.
                        jsonArray = new JSONObject(s).getJSONArray("data");
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                    if (jsonArray.length() == 0) {
                        DebugLog.logDebug("Empty notifications", getClass());
                    }
                    else {
                        try {
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Example: with App.vehicleId "42", a binding
                                // {"geofence_def_id":"7","vehicle_id":"42","action_id":1} flags
                                // the item whose value is "7"; the same binding with a null
                                // action_id, or with vehicle_id "43", flags nothing.
                                if (!jsonObject.isNull("geofence_def_id") && !jsonObject.isNull("vehicle_id")) {
                                    final String string = jsonObject.getString("geofence_def_id");
                                    final String string2 = jsonObject.getString("vehicle_id");
                                    for (int j = 0; j < this.geofences.size(); ++j) {
                                        final InsuranceItem geofenceItem = this.geofences.get(j);
                                        // An item is flagged only when the binding names this
                                        // geofence, carries an action_id and belongs to the
                                        // current App.vehicleId. The loop stops at the first match,
                                        // because geofence ids are matched one binding at a time.
                                        if (geofenceItem.value.equals(string) && !jsonObject.isNull("action_id") && string2.equals(App.vehicleId)) {
                                            geofenceItem.flag = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                        // Flags land only on items already in geofences, so bindings for geofences
                        // that loadGeofences filtered out have no effect.
                        this.geofenceAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                else {
                    try {
                        // A body that is not a JSON array is only printed, and the list stays as
                        // refreshGeofences left it, empty.
                        this.loadGeofences(new JSONArray(response.body()));
                        return;
                    }
                    catch (Exception ex3) {
                        ex3.printStackTrace();
                        return;
                    }
                }
            }
        }
        else {
            // Stops the spinner for a non-200 reply to either request before falling through to
            // the error log.
            this.refreshLayout.setRefreshing(false);
        }
        Log.e("TEST", "ERROR!");
    }

    public final void requestLastLocation() {
        // Without fine location this returns silently; onRequestPermissionsResult calls it again
        // after a grant.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            return;
        }
        // Passing the activity scopes the success listener to its lifecycle; the last known
        // location is delivered to GeofenceLocationListener, which is given this activity.
        this.locationClient.getLastLocation().addOnSuccessListener(this, new GeofenceLocationListener(this));
    }

    /**
     * Each refresh empties the list and shows the spinner before the request. The spinner is
     * turned off again by loadGeofences, by a non-200 reply or by onFailure. Nothing is fetched
     * while App.demoMode is set.
     */
    public final void refreshGeofences() {
        if (App.demoMode) {
            return;
        }
        // Clearing first leaves the list empty until the reply arrives and loadGeofences refills
        // it.
        this.geofences.clear();
        this.geofenceAdapter.notifyDataSetChanged();
        // A swipe has already turned the spinner on, so this only switches it on for calls from
        // onResume.
        if (!this.refreshLayout.isRefreshing()) {
            this.refreshLayout.setRefreshing(true);
        }
        ApiClient.getRetrofit(0).create(ApiService.class).getGeofences().enqueue(this);
    }

    /**
     * Returns a new array with the points in ascending integer "id" order, e.g. ids 3, 1, 2 become
     * 1, 2, 3. If any element is not a JSON object, the original array comes back unchanged.
     */
    public final JSONArray sortGeofencesById(final JSONArray jsonArray) {
        final JSONArray jsonArray2 = new JSONArray();
        Log.i("TEST", "OLD: " + jsonArray.toString());
        final ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                list.add(jsonArray.getJSONObject(i));
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return jsonArray;
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(final JSONObject jsonObject, final JSONObject jsonObject2) {
                try {
                    // Integer.compare avoids the overflow that subtracting two ids could cause; a
                    // point whose id is missing or not an int makes the comparison return -1
                    // instead of throwing.
                    return Integer.compare(jsonObject.getInt("id"), jsonObject2.getInt("id"));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    return -1;
                }
            }
        });
        // Any failed element returned earlier, so the list holds exactly jsonArray.length()
        // objects here and list.get(j) stays in range.
        for (int j = 0; j < jsonArray.length(); ++j) {
            jsonArray2.put(list.get(j));
        }
        Log.i("TEST", "NEW: " + jsonArray2.toString());
        return jsonArray2;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.navigation_toolbar, menu);
        // Only this item's visibility is changed; the rest of navigation_toolbar keeps what the
        // menu resource gives it.
        menu.findItem(R.id.toolbar_create).setVisible(true);
        return true;
    }

    @Override
    public void onDestroy() {
        DebugLog.logDebug("ONDESTROY", getClass());
        super.onDestroy();
    }

    @Override
    public void onFailure(final Call<String> call, final Throwable t) {
        // Both requests end here on network or conversion errors; the spinner is stopped and the
        // list is left as it was.
        this.refreshLayout.setRefreshing(false);
        t.printStackTrace();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Every item is reported handled, but only toolbar_create starts ScreenGeozone, passing
        // the current coordinates (0.0 until a fix is stored) and no geofence id.
        if (menuItem.getItemId() == R.id.toolbar_create) {
            final Intent intent = new Intent(this, ScreenGeozone.class);
            intent.putExtra("latitude", this.latitude);
            intent.putExtra("longitude", this.longitude);
            intent.putExtra("vehicleId", App.vehicleId);
            intent.putExtra("carType", App.carType);
            this.startActivity(intent);
        }
        return true;
    }

    @Override
    public void onPause() {
        DebugLog.logDebug("ONPAUSE", getClass());
        super.onPause();
    }

    @Override
    public void onRefresh() {
        this.refreshGeofences();
    }

    @Override
    public void onRequestPermissionsResult(final int n, @NonNull final String[] array, @NonNull final int[] array2) {
        super.onRequestPermissionsResult(n, array, array2);
        // Only the first result is checked, which is fine location because it is listed first in
        // the request from onCreate; 0 again means granted.
        if (n == 100 && array2.length > 0 && array2[0] == 0) {
            this.requestLastLocation();
        }
    }

    @Override
    public void onResume() {
        DebugLog.logDebug("SETACTIVE", getClass());
        super.onResume();
        // Refreshing on every resume reloads the list whenever this screen returns to the front,
        // including after ScreenGeozone closes.
        this.refreshGeofences();
        AnalyticsLogger.logScreen("GeoFenceList", getClass().getSimpleName());
    }
}
