/*
 * Map fragment that loads its map asynchronously and does all setup in onMapReady: one outline
 * polyline that is reused for every redraw, the camera position, the tap listener and a
 * subscription to the activity's car position. Taps in create mode add to the activity's JSON
 * point list, and the outline is always redrawn from that list, so the activity's JSONArray is the
 * only copy of the zone being drawn.
 */
package app.squadron.handlers;

import android.os.Bundle;
import android.view.View;

import app.squadron.isuzu.R;
import app.squadron.ui.ScreenGeozone;
import app.squadron.util.AppUtils;

import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.Polyline;
import com.google.android.libraries.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map page of ScreenGeozone: the zone's outline (argument "geoPoints", the zone's points with
 * "id", "latitude" and "longitude") and the car's last position from ScreenGeozone.locationSubject.
 * The camera starts on the zone, or on the "latitude"/"longitude" arguments for a new zone. While
 * a new zone is drawn, each tap on the map adds a point to ScreenGeozone.geoPoints; from three
 * points on, the settings page (name, switches, save) can be opened.
 */
public class GeofenceFragment extends SupportMapFragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener {
    public GoogleMap googleMap;
    public Polyline outline;
    public Marker carMarker;
    /**
     * Starts as an already-disposed Disposable, so onDestroyView can dispose it even if onMapReady
     * never subscribed.
     */
    private Disposable locationDisposable = Disposable.disposed();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Until onMapReady runs, googleMap and outline stay null.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        ScreenGeozone activity = (ScreenGeozone) getActivity();
        if (activity == null || getContext() == null) {
            return;
        }
        outline = map.addPolyline(new PolylineOptions().width(4f)
                .color(AppUtils.getThemeValue(getContext(), R.attr.mapLine)));
        Bundle args = getArguments();
        List<LatLng> points = new ArrayList<>();
        // If parsing fails, the assignment never happens and points stays empty, so no outline is
        // drawn and the camera falls back to the coordinate arguments.
        if (args != null && args.getString("geoPoints") != null) {
            try {
                points = readPoints(new JSONArray(args.getString("geoPoints")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        drawOutline(points);
        if (!points.isEmpty()) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), 14f));
        } else if (args != null && args.containsKey("latitude")) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(args.getDouble("latitude"), args.getDouble("longitude")), 14f));
        }
        map.setOnMapClickListener(this);
        // Positions are handled on the main thread. The first one creates the marker and later
        // ones only move it; zIndex 100 puts it above markers with a lower zIndex.
        locationDisposable = activity.locationSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(position -> {
                    if (carMarker == null) {
                        carMarker = map.addMarker(new MarkerOptions().position(position).zIndex(100f));
                    } else {
                        carMarker.setPosition(position);
                    }
                }, Throwable::printStackTrace);
    }

    @Override
    public void onMapClick(LatLng point) {
        ScreenGeozone activity = (ScreenGeozone) getActivity();
        if (activity == null || !activity.createMode) {
            return;
        }
        if (activity.geoPoints == null) {
            activity.geoPoints = new JSONArray();
        }
        try {
            JSONObject jsonPoint = new JSONObject();
            // Ids start at 1 and follow the list length: the first tap gets id 1 and the third
            // gets id 3.
            jsonPoint.put("id", activity.geoPoints.length() + 1);
            jsonPoint.put("latitude", point.latitude);
            jsonPoint.put("longitude", point.longitude);
            activity.geoPoints.put(jsonPoint);
            drawOutline(readPoints(activity.geoPoints));
        } catch (Exception e) {
            e.printStackTrace();
            // The point was added before readPoints ran, so after a failure the list may already
            // be one longer while the checks below are skipped.
            return;
        }
        // The third point closes a polygon, so paging and the tab bar are turned on to reach the
        // settings page; nothing here turns them off again.
        if (activity.geoPoints.length() >= 3) {
            activity.viewPager.setPagingEnabled(true);
            activity.tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A point without a numeric latitude or longitude throws JSONException and stops the whole
     * read; ids are not read.
     */
    private List<LatLng> readPoints(JSONArray jsonPoints) throws Exception {
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < jsonPoints.length(); i++) {
            JSONObject jsonPoint = jsonPoints.getJSONObject(i);
            points.add(new LatLng(jsonPoint.getDouble("latitude"), jsonPoint.getDouble("longitude")));
        }
        return points;
    }

    /** The outline runs through the points and back to the first one. */
    private void drawOutline(List<LatLng> points) {
        List<LatLng> closed = new ArrayList<>(points);
        // The copy keeps the caller's list unchanged. One or two points stay an open line; three
        // points A, B, C are drawn as A, B, C, A.
        if (points.size() > 2) {
            closed.add(points.get(0));
        }
        outline.setPoints(closed);
    }

    @Override
    public void onDestroyView() {
        // Disposing stops marker updates once the view, and the map with it, is gone.
        locationDisposable.dispose();
        super.onDestroyView();
    }
}
