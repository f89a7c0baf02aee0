/*
 * Fragment that shows one car on a map with its speed, last-update date and street address, plus a
 * single marker for the user's own location. Server data comes in through loadCarData and
 * onResponse, and demo or pushed data through showCarData. Both paths end in setCarLocation, which
 * stores the position and, once a map exists, has updateCarMarker animate the car and heading
 * markers and geocode the address. Positions that arrive before onMapReady are kept in carLatLng
 * and userLatLng and drawn when the map is ready. Bus events and the demo refresh timer are active
 * only between onResume and onPause.
 */
package app.squadron.handlers;

import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;
import app.squadron.analytics.AnalyticsLogger;
import app.squadron.api.ApiService;
import app.squadron.api.BusEvent;
import app.squadron.api.CarDataEvent;
import app.squadron.api.ApiClient;
import app.database.AssetReader;
import app.squadron.dialogs.CarTypes;
import app.obrodex.format.StringFormatter;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.squadron.App;
import app.squadron.isuzu.R;
import app.squadron.ui.TabsScreen;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.MapsInitializer;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.UiSettings;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Locale;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Map screen showing the car position from the server, or from bundled demo data when App.demoMode
 * is set, plus a one-shot user location marker.
 */
public class LocationPresenter extends Fragment implements Callback<String>, OnMapReadyCallback {
    public static final int UNSET_VALUE = 0;

    public SupportMapFragment mapFragment;
    public GoogleMap googleMap;
    public Marker carMarker;
    public Marker userMarker;
    public Geocoder geocoder;

    /**
     * Created only on the demo route path. onResume starts it, onPause cancels it, and
     * CarDataRefreshTimer restarts it from onFinish, so it repeats while the fragment is resumed.
     */
    public CountDownTimer refreshTimer;

    /**
     * Last car position given to setCarLocation. It is kept while googleMap is null so onMapReady
     * can draw it, and it is the origin used to compute the next heading.
     */
    public LatLng carLatLng;
    /**
     * Set by setUserLocation and, like carLatLng, kept until a map exists to draw it.
     */
    public LatLng userLatLng;

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the maps library before any map or BitmapDescriptorFactory call is made.
        MapsInitializer.initialize(requireContext());
        geocoder = new Geocoder(requireContext(), Locale.getDefault());
        if (getContext() != null) {
            locationClient = LocationServices.getFusedLocationProviderClient(getContext());
        }

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);			// 10 seconds
        // Updates are accepted as often as every 5 seconds, although 10 seconds is the requested
        // interval.
        locationRequest.setFastestInterval(5 * 1000);

        DebugLog.logDebug("checkLocationEnabled", getClass());

        FragmentActivity activity = getActivity();
        if (activity != null) {
            int permissionState = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION);

            // Without fine-location permission, the system prompt for fine and coarse location is
            // shown with request code 100 and no lookup is made now. With permission, the last
            // known location is fetched at once.
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                DebugLog.logDebug("NO PERMISSION!", getClass());
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        100);
            } else {
                requestLastLocation();
            }
        }

        // Takes the first non-null location in a result, sets the user location and unregisters
        // itself, so each registration yields one user position.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult (final LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (final Location location : locationResult.getLocations()) {
                    if (location != null) {
                        setUserLocation(location.getLatitude(), location.getLongitude());
                        locationClient.removeLocationUpdates(locationCallback);
                        break;
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_map, container, false);

        return root;
    }

    @Override
    public void onViewCreated (@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map lives in a child fragment. getMapAsync calls back into onMapReady once the map
        // can be used.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);

        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // Date, speed and the location button stay hidden until data arrives. updateCarMarker
        // shows the button again.
        view.findViewById(R.id.lastDataDate).setVisibility(View.GONE);
        view.findViewById(R.id.speedText).setVisibility(View.INVISIBLE);

        FloatingActionButton locationButton = view.findViewById(R.id.locationButton);
        locationButton.setVisibility(View.GONE);
        locationButton.setOnClickListener(new RecenterOnClickListener(this));

        // App.demoMode selects demo mode: no network request, either a fixed demo position or demo
        // data refreshed by a timer.
        if (!App.demoMode) {
            loadCarData();
        } else {
            // A null activity, or one that is on a route, takes the timer branch. Otherwise the
            // car is pinned at a fixed demo position.
            TabsScreen activity = (TabsScreen) getActivity();
            if (activity != null && !activity.isOnRoute()) {
                setCarLocation(new LatLng(59.93204879760742, 30.419994354248047));
            } else {
                // A timer left from an earlier view is cancelled before it is replaced, so the old
                // one does not keep feeding showCarData.
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                }
                // Shows the demo data at once rather than waiting for the first tick, which only
                // comes after onResume starts the timer.
                showCarData(AssetReader.readDemoCarData());
                refreshTimer = new CarDataRefreshTimer(this, 5000, 5000);
            }
        }
    }

    /**
     * Posts a JSON array holding only App.vehicleId; the reply arrives in onResponse or onFailure on
     * this fragment.
     */
    public final void loadCarData () {
        DebugLog.logDebug("getCarData", getClass());
        ApiService service = ApiClient.getRetrofit(0).create(ApiService.class);

        JSONArray array = new JSONArray();
        array.put(App.vehicleId);
        Call<String> call = service.postCarsStates(array.toString());
        // Retrofit runs the request in the background and, on Android, calls onResponse or
        // onFailure on the main thread, where those methods update views.
        call.enqueue(this);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onDestroyView () {
        super.onDestroyView();

        // The map reference is dropped with the view so later callbacks hit the null checks
        // instead of a released map; its cleared markers go too, so the next map gets new ones.
        if (googleMap != null) {
            googleMap.clear();
            googleMap.setMyLocationEnabled(false);
            googleMap = null;
            carMarker = headingMarker = userMarker = null;
        }

        if (mapFragment != null) {
            mapFragment.onDestroy();
            mapFragment = null;
        }
    }

    /**
     * Switches the screen to its no-data state: the map and status widgets are hidden and
     * noDataGroup is shown. updateCarMarker undoes this when a valid position comes in. Nothing
     * happens once the view is gone.
     */
    public void showNoData () {
        DebugLog.logDebug("setNoData", getClass());
        View view = getView();
        if (view == null) {
            return;
        }

        view.findViewById(R.id.lastDataDate).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.speedText).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.locationButton).setVisibility(View.GONE);
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        view.findViewById(R.id.mapView).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.noDataGroup).setVisibility(View.VISIBLE);

    }

    /**
     * Handles the reply to loadCarData. Only status 200 with a body is parsed; any other status
     * shows the no-data state.
     */
    @Override
    public void onResponse (Call<String> call, Response<String> response) {
        DebugLog.logDebug(String.valueOf(response.code()), getClass());
        DebugLog.logDebug(response.message(), getClass());
        DebugLog.logDebug(response.raw().toString(), getClass());

        if (response.code() == 200 && response.body() != null) {

            String responseString = response.body();
            DebugLog.logDebug(StringFormatter.concatTwo("manageJSON ", responseString), getClass());
            View view = getView();
            if (responseString == null || view == null) {
                DebugLog.logDebug("NULL JSON", getClass());
                return;
            }

            JSONObject jsonObject;
            try {
                jsonObject = null;
                JSONArray array = new JSONArray(responseString);
                // Takes the first item whose vehicle_id equals App.vehicleId and that has
                // device_id and vehicle_last_state. For example, with vehicleId "B" and items for
                // "A" and "B", the "B" item's vehicle_last_state is used. A null vehicleId never
                // matches.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (!item.isNull("device_id")
                            && !item.isNull("vehicle_id")
                            && item.getString("vehicle_id").equals(App.vehicleId) && !item
                            .isNull("vehicle_last_state")) {
                        jsonObject = item.getJSONObject("vehicle_last_state");
                        break;
                    }
                }
                // If no item matches, or the JSON is invalid, the handler ends without the no-data
                // state, so the screen keeps what it showed before.
                if (jsonObject == null) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // The online flag is set before the date block because that block reads
            // activity.isOnline() to decide whether to show the date.
            if (!jsonObject.isNull("is_online")) {
                TabsScreen activity = (TabsScreen) getActivity();
                try {
                    boolean vehicleActive = jsonObject.getBoolean("is_online");
                    if (activity != null) {
                        activity.setOnline(vehicleActive);
                    }
                    DebugLog.logDebug("vehicleActive: " + vehicleActive, getClass());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.logDebug("NO is_active", getClass());
            }

            // Date
            TextView dateText = view.findViewById(R.id.lastDataDate);
            // The last-update date is shown only when the activity reports the car offline. A
            // parse or format failure hides it.
            if (!jsonObject.isNull("last_update_date")) {
                try {
                    TabsScreen activity = (TabsScreen) getActivity();
                    if (activity != null && !activity.isOnline()) {
                        String date = jsonObject.getString("last_update_date");
                        date = AppUtils.formatIsoToDayTime(date);
                        dateText.setText(getString(R.string.last_car_state_date, date));
                        dateText.setVisibility(View.VISIBLE);
                    } else {
                        dateText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dateText.setVisibility(View.GONE);
                }
            } else {
                dateText.setVisibility(View.GONE);
            }

            // Speed
            TextView speedText = view.findViewById(R.id.speedText);
            // A speed that cannot be read as an int is only logged, and the speed line keeps its
            // previous visibility.
            if (!jsonObject.isNull("vehicle_speed")) {
                try {
                    int speed = jsonObject.getInt("vehicle_speed");
                    speedText.setText(getString(R.string.current_speed_value, speed));
                    speedText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                speedText.setVisibility(View.INVISIBLE);
            }

            if (!jsonObject.isNull("latitude") && !jsonObject.isNull("longitude")) {
                try {
                    double latitude = jsonObject.getDouble("latitude");
                    double longitude = jsonObject.getDouble("longitude");

                    // A zero latitude or longitude counts as no position and shows the no-data
                    // state. Missing coordinates are only logged and leave the map as it was.
                    if (latitude != 0 && longitude != 0) {
                        setCarLocation(new LatLng(latitude, longitude));
                    } else {
                        showNoData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showNoData();
                }
            } else {
                DebugLog.logDebug("NO latitude or longitude", getClass());
            }

        } else {
            showNoData();
            DebugLog.logDebug("ERROR!", getClass());
        }
    }

    /**
     * A network or conversion failure shows the no-data state.
     */
    @Override
    public void onFailure (Call<String> call, Throwable t) {
        showNoData();
        t.printStackTrace();
    }

    /**
     * Zooms to level 17 and turns off rotate gestures. It then draws any car and user positions
     * that arrived before the map was ready.
     */
    @Override
    public void onMapReady (GoogleMap map) {
        googleMap = map;
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(17f));

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);

        updateCarMarker();
        updateUserMarker();

        googleMap.setOnMarkerClickListener(MarkerClickListener.instance);
    }

    /**
     * Registration is guarded because EventBus throws if the same subscriber registers twice.
     * start() restarts the demo timer from its full duration.
     */
    @Override
    public void onResume () {
        DebugLog.logDebug("onResume", getClass());
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (refreshTimer != null) {
            refreshTimer.start();
        }
    }

    @Override
    public void onPause () {
        DebugLog.logDebug("onPause", getClass());
        super.onPause();
        // Paired with the registration in onResume, this keeps bus events and timer ticks away
        // from a paused fragment.
        EventBus.getDefault().unregister(this);
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Bus events are ignored in demo mode. Otherwise code 679 reloads the car data and every other
     * code is ignored.
     */
    @Subscribe
    public void onEvent (final BusEvent busEvent) {
        DebugLog.logDebug(StringFormatter.newBuilder("onEvent: ").append(busEvent.code).toString(), getClass());
        if (App.demoMode) {
            return;
        }
        switch (busEvent.code) {
            case 679:
                loadCarData();
                break;
            default:
                break;
        }
    }

    /**
     * Only type 1 is handled, and its "DATA" value is passed to showCarData.
     */
    @Subscribe
    public void onEvent (final CarDataEvent carDataEvent) {
        DebugLog.logDebug(StringFormatter.newBuilder("onEvent: ").append(carDataEvent.type).toString(), getClass());
        if (carDataEvent.type == 1) {
            showCarData(carDataEvent.getValue("DATA"));
        }
    }

    /**
     * Displays a flat car-state object with datetime, speed, latitude and longitude keys, as given
     * by the demo data and by CarDataEvent. The activity is marked online and the date hidden
     * before parsing, so this happens even when the JSON is invalid.
     */
    public void showCarData (String json) {
        DebugLog.logDebug(StringFormatter.concatTwo("manageJSON ", json), getClass());
        View view = getView();
        if (json == null || view == null) {
            DebugLog.logDebug("NULL JSON", getClass());
            return;
        }

        TextView dateText = view.findViewById(R.id.lastDataDate);
        JSONObject jsonObject;
        try {
            TabsScreen activity = (TabsScreen) getActivity();
            if (activity != null) {
                activity.setOnline(true);
                dateText.setVisibility(View.GONE);
            }
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Date
        if (!jsonObject.isNull("datetime")) {
            try {
                TabsScreen activity = (TabsScreen) getActivity();
                // The date appears only if activity.isOnline() reports false after the
                // setOnline(true) above.
                if (activity != null && !activity.isOnline()) {
                    String date = jsonObject.getString("datetime");
                    date = AppUtils.formatIsoToDayTime(date);
                    dateText.setText(getString(R.string.last_car_state_date, date));
                    dateText.setVisibility(View.VISIBLE);
                } else {
                    dateText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                dateText.setVisibility(View.GONE);
            }
        } else {
            dateText.setVisibility(View.GONE);
        }

        // Speed
        TextView speedText = view.findViewById(R.id.speedText);
        if (!jsonObject.isNull("speed")) {
            try {
                int speed = jsonObject.getInt("speed");
                speedText.setText(getString(R.string.current_speed_value, speed));
                speedText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            speedText.setVisibility(View.INVISIBLE);
        }

        if (!jsonObject.isNull("latitude") && !jsonObject.isNull("longitude")) {
            try {
                double latitude = jsonObject.getDouble("latitude");
                double longitude = jsonObject.getDouble("longitude");

                // A zero latitude or longitude stops here with the no-data state. Missing
                // coordinates are only logged.
                if (latitude == 0 || longitude == 0) {
                    showNoData();
                    return;
                }
                setCarLocation(new LatLng(latitude, longitude));
            } catch (Exception e) {
                e.printStackTrace();
                showNoData();
            }
        } else {
            DebugLog.logDebug("NO latitude or longitude", getClass());
        }
    }

    public final void setCarLocation (LatLng latLng) {
        // Heading points from the previous car position towards the new one
        if (carLatLng != null) {
            // Deltas are old minus new, so atan2 gives the bearing from the new point back to the
            // old one, and adding 180 turns it around. Moving north (latitude 10 to 11) gives
            // atan2(0, -1) = 180° and a heading of 360. Moving east (longitude 10 to 11) gives
            // atan2(-1, 0) = -90° and a heading of 90. Results lie in 0..360, and the first
            // position leaves the heading at 0.
            double deltaLongitude = carLatLng.longitude - latLng.longitude;
            double deltaLatitude = carLatLng.latitude - latLng.latitude;
            double angle = Math.atan2(deltaLongitude, deltaLatitude);
            angle = Math.toDegrees(angle);
            heading = (int) Math.round(angle) + 180;
        }

        carLatLng = latLng;
        // Without a map the position is only stored, and onMapReady draws it later.
        if (googleMap != null) {
            updateCarMarker();
        }
    }

    public final void setUserLocation (double latitude, double longitude) {
        DebugLog.logDebug(String.valueOf("get location: lat: " + latitude + " long: " + longitude), getClass());
        userLatLng = new LatLng(latitude, longitude);
        updateUserMarker();
    }

//---------------------------------------     Location ---------------------------------------------

    public LocationRequest locationRequest;
    /**
     * Fused location client set in onCreate; requestLastLocation and locationCallback both use it.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    /**
     * Asks the fused provider for the last known location and does nothing without an activity or
     * fine-location permission. The success listener is bound to the activity, so it is removed if
     * the activity stops first.
     */
    public void requestLastLocation () {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        int permissionState = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationClient.getLastLocation().addOnSuccessListener(activity, new LocationSuccessListener(this));
    }


//---------------------------------------   Map management -----------------------------------------

    public int heading = 0;
    /**
     * Created hidden and shown the first time its rotation has to change toward heading.
     */
    public Marker headingMarker;
    /**
     * The current move animation, kept so a new position can start from the marker's in-flight
     * point.
     */
    public ValueAnimator positionAnimator;

    /**
     * Creates the car and heading markers on first use and animates the car to carLatLng and the
     * heading marker to heading, each over 1000 ms. It then moves the camera to the car and
     * reveals the map and address. It returns early while the position or map is missing.
     */
    public final void updateCarMarker () {
        if (carLatLng == null || googleMap == null) {
            return;
        }
        if (carMarker == null) {
            carMarker = googleMap.addMarker(new MarkerOptions()
                    .position(carLatLng)
                    .icon(CarTypes.getCarIcon(App.carType, App.carModel))
                    .zIndex(1000000)
                    .anchor(.5f, .5f));
        }

        if (headingMarker == null) {
            headingMarker = googleMap.addMarker(new MarkerOptions()
                    .position(carLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_heading))
                    .anchor(.5f, .5f)
                    .zIndex(1000000)
                    .visible(false)
            );
        }
        LatLng markerFrom;
        // If a move is still running, the new move starts from its current interpolated point and
        // the old animation is cancelled, so the marker does not jump back.
        if (positionAnimator != null && positionAnimator.isStarted()) {
            markerFrom = (LatLng) positionAnimator.getAnimatedValue();
            positionAnimator.cancel();
        } else {
            markerFrom = carMarker.getPosition();
        }

        // No move is animated when the marker already sits at carLatLng, as happens right after it
        // is created.
        if (!carMarker.getPosition().equals(carLatLng)) {
            positionAnimator = ObjectAnimator.ofObject(LatLngEvaluator.INSTANCE, markerFrom, carLatLng);
            positionAnimator.setDuration(1000);
            positionAnimator.addUpdateListener(animatorListener);
            positionAnimator.start();
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(carLatLng));

        // For example, a rotation of 0 and a heading of 90 turn the marker a quarter circle over
        // one second.
        if (headingMarker.getRotation() != heading) {
            headingMarker.setVisible(true);
            ValueAnimator rotationAnimator = ValueAnimator.ofFloat(headingMarker.getRotation(), heading);
            rotationAnimator.setDuration( 1000 );
            rotationAnimator.addUpdateListener(new RotationUpdateListener(this));
            rotationAnimator.start();
        }

        // These visibility changes undo showNoData once a valid position is drawn.
        View view = getView();
        if (view != null) {
            TextView addressText;
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            view.findViewById(R.id.noDataGroup).setVisibility(View.GONE);
            view.findViewById(R.id.mapView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.locationButton).setVisibility(View.VISIBLE);

            addressText = view.findViewById(R.id.addressText);

            // The position is copied so the geocoder works with this call's value even if
            // carLatLng changes meanwhile.
            final LatLng position = carLatLng;
            // Geocoding runs on an I/O thread, as it may ask the network, and the address line is
            // set on the main thread; any failure or empty address just hides the address line.
            Single.fromCallable(() -> geocoder.getFromLocation(position.latitude, position.longitude, 1))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(addresses -> {
                        if (addresses != null && !addresses.isEmpty()) {
                            String address = addresses.get(0).getAddressLine(0);
                            if (!address.isEmpty()) {
                                addressText.setText(address);
                                addressText.setVisibility(View.VISIBLE);
                                return;
                            }
                        }

                        addressText.setVisibility(View.GONE);
                    }, e -> addressText.setVisibility(View.GONE));
        }
    }

    /**
     * Creates the user marker only once. An existing marker keeps its first position even if
     * userLatLng changes later.
     */
    public final void updateUserMarker () {
        if (userLatLng == null || googleMap == null) {
            return;
        }
        if (userMarker == null) {
            userMarker = googleMap.addMarker(new MarkerOptions()
                    .position(userLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_user)));
        }
    }

    /**
     * Shared update listener for every position animator; it moves both car markers to each
     * interpolated point.
     */
    public final ValueAnimator.AnimatorUpdateListener animatorListener = new CarMarkerAnimationListener(this);

    /**
     * Logs the "CarDetailsMap" screen to analytics each time the fragment becomes menu-visible.
     */
    @Override
    public void setMenuVisibility (boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            AnalyticsLogger.logScreen("CarDetailsMap", this.getClass().getSimpleName());
        }
    }
}
