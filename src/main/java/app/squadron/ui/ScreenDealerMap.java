/*
 * Shows a Mapbox map centred on one dealer point marked with a custom view. onCreate adds the
 * header and bottom blocks and starts asynchronous map loading; onMapReady then picks a light or
 * dark style from the theme, and once that style has loaded, onStyleLoaded adds an empty line
 * layer, places the marker and animates the camera to it. The map fields are filled in that order,
 * so each stays null until its callback has run. Every lifecycle callback is forwarded to the
 * MapView, which needs these calls to manage its rendering and resources.
 */
package app.squadron.ui;

import app.squadron.handlers.DealerMapCallback;
import app.squadron.util.AppUtils;
import app.squadron.util.DebugLog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.squadron.isuzu.R;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerView;
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.List;

public class ScreenDealerMap extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dealer_map);

        BlockHeader header = new BlockHeader(this);
        LinearLayout parent = findViewById(R.id.parentLayout);
        parent.addView(header, 0);
        //add to parent then set text
        header.setHeaderText("На карте");
        header.setBackButton(false);

        BlockBottom bottom = new BlockBottom(this, 1);
        parent.addView(bottom);

        //////////////////////////////////////////////////////
        //      Init Map. Long, full of callback
        //////////////////////////////////////////////////////
        mapView = (MapView)findViewById(R.id.mapView);
        // The MapView must receive onCreate with the saved state before getMapAsync and before the
        // forwarded lifecycle calls below.
        mapView.onCreate(savedInstanceState);

        OnMapReadyCallback readyCallback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull final MapboxMap mapboxMap) {
                ScreenDealerMap.this.mapboxMap = mapboxMap;

                //Get context
                Context ctx = mapView.getContext();

                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = ctx.getTheme();

                //Get current theme and load it
                theme.resolveAttribute(R.attr.mapTheme, typedValue, true);

                int themeValue;

                try {
                    // resourceId is filled only when mapTheme resolves to a resource; if it is 0
                    // or not an integer resource, getInteger throws and themeValue falls back to
                    // -1.
                    int mapThemeId = typedValue.resourceId;

                    //Resources hold color and other data stuff
                    Resources resources = ctx.getResources();

                    themeValue = resources.getInteger(mapThemeId);

                } catch (Exception e){
                    themeValue = -1;
                    e.printStackTrace();
                }

                int themeLight = getResources().getInteger(R.integer.themeLight);

                final String styleUrl;

                // Only a value equal to themeLight selects the light style; anything else,
                // including the -1 fallback unless themeLight is also -1, selects dark.
                if(themeValue == themeLight){
                    styleUrl = "mapbox://styles/mapbox/light-v10";
                } else {
                    styleUrl = "mapbox://styles/mapbox/dark-v10";
                }

                // Hides the attribution and logo overlays on this map.
                mapboxMap.getUiSettings().setAttributionEnabled(false);
                mapboxMap.getUiSettings().setLogoEnabled(false);

                Style.OnStyleLoaded callback = new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull final Style style) {

                        // Initialize the circle manager
                        circleManager = new MarkerViewManager(mapView, mapboxMap);

                        // Set up the LineLayer for the FreehandDrawing feature
                        GeoJsonSource source = new GeoJsonSource(
                                "FREEHAND_DRAW_LINE_LAYER_SOURCE_ID");

                        // The source is created without data, so the line layer fed by this id
                        // draws nothing until features are set on it.
                        style.addSource(source);

                        LineLayer layer = new LineLayer("FREEHAND_DRAW_LINE_LAYER_ID",
                                "FREEHAND_DRAW_LINE_LAYER_SOURCE_ID");

                        PropertyValue<?>[] props =
                                new PropertyValue<?>[]{
                                        PropertyFactory.lineWidth(4f),
                                        PropertyFactory.lineJoin("round"),
                                        PropertyFactory.lineOpacity(1.0f),
                                        PropertyFactory.lineColor(AppUtils.getThemeValue(ScreenDealerMap.this, R.attr.mapLine)),
                                };
                        layer.setProperties(props);

                        // Inserted below the layer with that id in the loaded style, so the line
                        // is drawn beneath it.
                        style.addLayerBelow(layer, "SEARCH_DATA_SYMBOL_LAYER_ID");

                        // A fresh list is always empty here, so the check below always adds the
                        // single fixed point and the map shows exactly that one location.
                        dealerPoints = new ArrayList<>();

                        //just add location
                        if(dealerPoints.size() == 0){
                            //add main location
                            dealerPoints.add(Point.fromLngLat(37.697302, 55.895082));
                        }

                        Point point = dealerPoints.get(0);

                        // Point stores longitude first while LatLng takes latitude first, so the
                        // two values are swapped to keep the same location.
                        LatLng locationPoint = new LatLng(point.latitude(), point.longitude());

                        //Put custom marker on map
                        View customMarkerView = getLayoutInflater().inflate(R.layout.mapbox_dealer_circle, mapView, false);

                        // The inflated view is tied to locationPoint on the map; mapView serves
                        // only as the layout parent for inflation, with attachToRoot false.
                        MarkerView circle = new MarkerView(locationPoint, customMarkerView);

                        // Set the marker callback
                        circle.setOnPositionUpdateListener(new DealerMapCallback(ScreenDealerMap.this));

                        circleManager.addMarker(circle);

                        // Zoom 18, tilt and bearing passed as -1 and no padding; the camera then
                        // animates there over 300 ms.
                        CameraPosition position = new CameraPosition(locationPoint,
                                18, -1.0,
                                -1.0,
                                null);

                        // Animate the camera to the dealer location
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(position);
                        mapboxMap.animateCamera(cameraUpdate, 300);

                        DebugLog.log(dealerPoints.toString(), ScreenDealerMap.this.getClass());

                    }
                };

                // Load the style
                mapboxMap.setStyle(new Style.Builder().fromUri(styleUrl), callback);

            }
        };

        // Loading is asynchronous, so everything inside these callbacks runs later, after onCreate
        // has returned.
        mapView.getMapAsync(readyCallback);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView stays null until onCreate assigns it, so each forwarding call checks it first.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //Return to parent screen
        finish();
    }

    /**
     * Assigned in onCreate; every lifecycle forwarding method checks it for null.
     */
    public MapView mapView = null;
    /**
     * Set only when onMapReady runs, so null before then.
     */
    public MapboxMap mapboxMap;
    /**
     * Created anew on every style load and null until the first style has loaded.
     */
    public MarkerViewManager circleManager;
    /**
     * Holds dealer locations; only the first entry is marked and used for the camera.
     */
    public List<Point> dealerPoints;
}
