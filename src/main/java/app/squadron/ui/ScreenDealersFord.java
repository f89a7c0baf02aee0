/*
 * Publishes dealer data to the map fragment through three BehaviorSubjects: the dealer list from
 * one network call, the user's position from location services, and the chosen service types from
 * the tag list. Each subject replays its latest value, so the fragment sees current data whenever
 * it subscribes. onCreate builds the header, the tag list and the fragment, starts the dealers
 * request, and either reads the location or asks for the fine-location permission first;
 * onRequestPermissionsResult picks up that path. onDestroy ends the request and removes the
 * location callback.
 */
package app.squadron.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.squadron.api.ApiClient;
import app.squadron.api.ApiService;
import app.squadron.handlers.DealersFordMapFragment;
import app.squadron.handlers.DealersLocationSuccessListener;
import app.squadron.handlers.ServiceTypeHolder;
import app.squadron.handlers.TagAdapter;
import app.squadron.isuzu.R;
import app.squadron.models.Dealer;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * Dealer map tab: DealersFordMapFragment shows the dealers, the user's location and the service
 * filter that this screen publishes through dealers, location and tags.
 */
public class ScreenDealersFord extends AppCompatActivity implements TagAdapter.SelectionListener {

    public final BehaviorSubject<List<Dealer>> dealers = BehaviorSubject.create();
    public final BehaviorSubject<Point> location = BehaviorSubject.create();
    /**
     * Starts with an empty set, so a subscriber gets a value before any tag is chosen.
     */
    public final BehaviorSubject<Set<ServiceTypeHolder.ServiceType>> tags = BehaviorSubject.createDefault(Collections.emptySet());
    /** The service filter chosen in the tag list; each choice goes on to tags. */
    public final TagSelection selectedTags = new TagSelection();

    public FusedLocationProviderClient fusedLocationClient;
    public LocationRequest locationRequest;
    public LocationCallback locationCallback;
    /**
     * Kept so onDestroy can dispose it; until then it passes the API's dealer list to dealers on
     * the main thread.
     */
    public Disposable dealersRequest;

    public final class TagSelection {
        public void emit(Set<ServiceTypeHolder.ServiceType> selection) {
            tags.onNext(selection);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealers_ford);
        LinearLayout parent = findViewById(R.id.parentLayout);
        BlockHeader header = new BlockHeader(this);
        parent.addView(header, 0);
        header.setHeaderText(getString(R.string.menu_dealers));
        header.setBackButton(false);
        parent.addView(new BlockBottom(this, 1));

        ArrayList<ServiceTypeHolder> items = new ArrayList<>();
        // One tag per ServiceType constant, in declaration order, each labelled with its type's
        // label.
        for (ServiceTypeHolder.ServiceType type : ServiceTypeHolder.ServiceType.values()) {
            ServiceTypeHolder item = new ServiceTypeHolder(type);
            item.label = type.label;
            items.add(item);
        }
        RecyclerView tagList = findViewById(R.id.tagList);
        tagList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tagList.setAdapter(new TagAdapter(this, items, this));

        // After recreation the FragmentManager restores the map fragment itself, so it is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new DealersFordMapFragment()).commit();
        }

        // Errors are only printed, and dealers then gets no value.
        dealersRequest = ApiClient.getRetrofit(0, true, true).create(ApiService.class).getDealers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dealers::onNext, Throwable::printStackTrace);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // High accuracy, with an interval of 10000 ms (10 s).
        locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(10000L);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                // Takes the first result that carries a location and then unregisters itself, so
                // at most one fix passes through this callback.
                if (result.getLastLocation() != null) {
                    updateLocation(result.getLastLocation().getLatitude(), result.getLastLocation().getLongitude());
                    fusedLocationClient.removeLocationUpdates(this);
                }
            }
        };
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        } else {
            // Request code 1; the answer arrives in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which is the fine-location permission this
        // screen asks for. On denial nothing is requested and location gets no value.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        }
    }

    public void requestLocation() {
        // Passing the activity scopes the success listener to it, so the listener is dropped when
        // the activity stops.
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, new DealersLocationSuccessListener(this));
    }

    public void updateLocation(double latitude, double longitude) {
        // Point takes longitude first, so the order is swapped from this method's parameters:
        // (10.0, 20.0) becomes a point with longitude 20.0 and latitude 10.0.
        location.onNext(Point.fromLngLat(longitude, latitude));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate sets both dealersRequest and fusedLocationClient, so neither is null by the
        // time this runs.
        dealersRequest.dispose();
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }
}
