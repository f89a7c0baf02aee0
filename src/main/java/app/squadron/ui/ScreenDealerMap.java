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
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.NativeMapView;
import com.mapbox.mapboxsdk.maps.renderer.MapRenderer;
import com.mapbox.mapboxsdk.maps.widgets.CompassView;
import com.mapbox.mapboxsdk.storage.FileSource;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.types.Formatted;

import e.g.b.p.a0_2;
import e.g.b.p.f;
import e.g.b.p.f0;
import e.g.b.p.h0;
import e.g.b.p.i0;
import e.g.b.p.l;
import e.g.b.p.w_2;
import e.g.b.p.z_2;
import e.g.b.s.a.b;
import e.g.b.u.b.a_2;
import e.g.b.u.b.c;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Dealer map screen. The lifecycle methods below drive mapView's renderer, receivers and native
 * map through its fields. They come in pairs (onStart/onStop, onResume/onPause), and each pair
 * must stay symmetric.
 */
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
        // The back button is hidden here. Leaving is handled by onBackPressed.
        header.setBackButton(false);

        BlockBottom bottom = new BlockBottom(this, 1);
        parent.addView(bottom);

        //////////////////////////////////////////////////////
        //      Init Map. Long, full of callback
        //////////////////////////////////////////////////////
        mapView = (MapView)findViewById(R.id.mapView);

        // Runs once the map object exists, either right away or later from the queue (see the end
        // of onCreate).
        a0_2 readyCallback = new a0_2() {
            @Override
            public void a(@NonNull final w_2 mapboxMap) {
                ScreenDealerMap.this.mapboxMap = mapboxMap;

                //Get context
                Context ctx = mapView.getContext();

                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = ctx.getTheme();

                //Get current theme and load it
                theme.resolveAttribute(R.attr.mapTheme, typedValue, true);

                int themeValue;

                try {
                    int mapThemeId = typedValue.resourceId;

                    //Resources hold color and other data stuff
                    Resources resources = ctx.getResources();

                    themeValue = resources.getInteger(mapThemeId);

                } catch (Exception e){
                    // -1 makes the check below fall to the dark style, unless themeLight is also
                    // -1.
                    themeValue = -1;
                    e.printStackTrace();
                }

                int themeLight = getResources().getInteger(R.integer.themeLight);

                final String styleUrl;

                if(themeValue == themeLight){
                    styleUrl = "mapbox://styles/mapbox/light-v10";
                } else {
                    styleUrl = "mapbox://styles/mapbox/dark-v10";
                }

                mapboxMap.b.f(false);
                mapboxMap.b.j(false);

                f0.c callback = new f0.c() {
                    @Override
                    public void a(@NonNull final f0 style) {

                        // Initialize the circle manager
                        circleManager = new b(mapView, mapboxMap);

                        // Set up the LineLayer for the FreehandDrawing feature
                        GeoJsonSource source = new GeoJsonSource(
                                "FREEHAND_DRAW_LINE_LAYER_SOURCE_ID");

                        style.d("addSource");

                        ((NativeMapView)style.a).g(source);
                        // The source is registered in the native map and also put into style.b
                        // under its id. Both must happen for the layer to find it.
                        style.b.put(source.getId(), source);

                        LineLayer layer = new LineLayer("FREEHAND_DRAW_LINE_LAYER_ID",
                                "FREEHAND_DRAW_LINE_LAYER_SOURCE_ID");

                        // Entries that are e.g.b.u.b.b instances go to nativeSetPaintProperty in
                        // the loop below, and all others go to nativeSetLayoutProperty. The class
                        // chosen here therefore decides the setter, and "line-join" is the only
                        // entry built with a_2.
                        c[] props =
                                new c[]{
                                        new e.g.b.u.b.b<>("line-width", 4f),
                                        new a_2<>("line-join", "round"),
                                        new e.g.b.u.b.b<>("line-opacity", 1.0f),
                                        new e.g.b.u.b.b<>("line-color", e.g.b.g.d(AppUtils.getThemeValue(ScreenDealerMap.this, R.attr.mapLine))),
                                };

                        if (!layer.a) {
                            e.g.b.g.c("Mbgl-Layer");

                            for (int i = 0; i < props.length; i++) {
                                c prop = props[i];

                                //TValue can not only be a single value
                                Object value = prop.b;
                                // Values of type e.g.b.u.a.a_2 are passed on as a one-element
                                // array holding null. Formatted values are passed as their array
                                // form.
                                if (value instanceof e.g.b.u.a.a_2) {
                                    ArrayList list = new ArrayList<>();
                                    list.add(null);
                                    value = list.toArray();
                                } else if (value instanceof Formatted) {
                                    value = ((Formatted) value).toArray();
                                }

                                if (prop instanceof e.g.b.u.b.b) {
                                    layer.nativeSetPaintProperty(prop.a, value);
                                } else {
                                    layer.nativeSetLayoutProperty(prop.a, value);
                                }
                            }
                        }

                        style.a(layer, "SEARCH_DATA_SYMBOL_LAYER_ID");

                        dealerPoints = new ArrayList<>();

                        //just add location
                        if(dealerPoints.size() == 0){
                            //add main location
                            dealerPoints.add(Point.fromLngLat(37.697302, 55.895082));
                        }

                        // get(0) needs a non-empty list, which the fallback add above provides.
                        Point point = dealerPoints.get(0);

                        // Point.fromLngLat takes longitude first, while LatLng takes latitude
                        // first, so the accessors are called in swapped order.
                        LatLng locationPoint = new LatLng(point.latitude(), point.longitude());

                        //Put custom marker on map
                        View customMarkerView = getLayoutInflater().inflate(R.layout.mapbox_dealer_circle, mapView, false);

                        // With attachToRoot false, inflate does not add the view to mapView. The
                        // guarded block below adds it.
                        e.g.b.s.a.a_2 circle = new e.g.b.s.a.a_2(locationPoint, customMarkerView);

                        // Set the marker callback
                        circle.d = new DealerMapCallback(ScreenDealerMap.this);

                        // The contains check keeps the same circle from being added twice. The d
                        // flag makes the manager put itself into circleManager.a.a.c only once.
                        if (!circleManager.a.j && !circleManager.c.contains(circle)) {
                            if (!circleManager.d) {
                                circleManager.d = true;
                                circleManager.a.a.c.add(circleManager);
                            }
                            circle.c = circleManager.b.c;
                            circleManager.a.addView(circle.a);
                            circleManager.c.add(circle);
                            circle.a();
                        }

                        // Zoom 18 centres closely on the single dealer point.
                        CameraPosition position = new CameraPosition(locationPoint,
                                18, -1.0,
                                -1.0,
                                null);

                        // Animate the camera to the dealer location
                        e.g.b.k.a_2 cameraUpdate = e.g.b.g.l(position);
                        mapboxMap.c();
                        h0 transform = mapboxMap.d;
                        CameraPosition newPosition = ((e.g.b.k.b) cameraUpdate).a(mapboxMap);
                        // The camera move is started only when the target position differs from
                        // the stored one.
                        if (!newPosition.equals(transform.d)) {
                            transform.a();
                            transform.f.onCameraMoveStarted(3);
                            transform.b.a.c.add(transform);
                            ((NativeMapView) transform.a).k(newPosition.target, newPosition.zoom,
                                    newPosition.bearing, newPosition.tilt, newPosition.padding, 300);
                        }

                        DebugLog.log(dealerPoints.toString(), ScreenDealerMap.this.getClass());

                    }
                };

                // Load the style
                f0.b styleBuilder = new f0.b();
                styleBuilder.d = styleUrl;
                // The callback is stored before the new style object is created, so it is already
                // in place when loading starts.
                mapboxMap.h = callback;
                f0 oldStyle = mapboxMap.k;
                if (oldStyle != null) {
                    // The old style's b() is called while it is still reachable, before
                    // mapboxMap.k is overwritten.
                    oldStyle.b();
                }
                mapboxMap.k = new f0(styleBuilder, mapboxMap.a, null);
                if (!TextUtils.isEmpty(styleBuilder.d)) {
                    ((NativeMapView) mapboxMap.a).O(styleBuilder.d);
                } else if (!TextUtils.isEmpty(null)) {
                    ((NativeMapView) mapboxMap.a).N(null);
                } else {
                    ((NativeMapView) mapboxMap.a).N("{\"version\": 8,\"sources\": {},\"layers\": []}");
                }

            }
        };

        // If the map is not built yet, the callback is queued. Otherwise it runs now. Either way
        // it runs once.
        w_2 currentMap = mapView.e_4;
        if (currentMap == null) {
            mapView.b.a.add(readyCallback);
        } else {
            readyCallback.a(currentMap);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            // This flag is set first; onLowMemory checks it, so once destroy starts, low-memory
            // calls do not reach the native map.
            mapView.j = true;
            l changeReceiver = mapView.a;
            // All listener collections are emptied so nothing registered during the screen's life
            // is called after destroy.
            changeReceiver.a.clear();
            changeReceiver.b.clear();
            changeReceiver.c.clear();
            changeReceiver.d.clear();
            changeReceiver.e.clear();
            changeReceiver.f.clear();
            changeReceiver.g.clear();
            changeReceiver.h.clear();
            changeReceiver.i.clear();
            changeReceiver.j.clear();
            changeReceiver.k.clear();
            changeReceiver.l.clear();
            changeReceiver.m.clear();
            changeReceiver.n.clear();
            changeReceiver.o.clear();
            MapView.e_2 mapCallback = mapView.b;
            mapCallback.a.clear();
            // The same callback object is removed from each list it may have been added to.
            mapView.a.l.remove(mapCallback);
            mapView.a.h.remove(mapCallback);
            mapView.a.e.remove(mapCallback);
            mapView.a.b.remove(mapCallback);
            mapView.a.c.remove(mapCallback);
            mapView.a.f.remove(mapCallback);
            MapView.d renderCallback = mapView.c_3;
            mapView.a.h.remove(renderCallback);
            CompassView compass = mapView.k;
            if (compass != null) {
                compass.b();
            }
            w_2 map = mapView.e_4;
            if (map != null) {
                f0 style = map.k;
                if (style != null) {
                    style.b();
                }
                e.g.b.p.g mapHandler = map.e;
                mapHandler.a.removeCallbacksAndMessages(null);
                mapHandler.d.clear();
                mapHandler.e.clear();
                mapHandler.f.clear();
                mapHandler.g.clear();
            }
            z_2 nativeMap = mapView.d;
            if (nativeMap != null) {
                ((NativeMapView) nativeMap).j();
                // The native map is cleared after it is torn down, so the null checks in
                // onLowMemory and later calls skip it.
                mapView.d = null;
            }
            MapRenderer renderer = mapView.i;
            if (renderer != null) {
                // The renderer is destroyed last, after the native map that uses it.
                renderer.onDestroy();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            z_2 nativeMap = mapView.d;
            // Three checks apply here: a native map exists, the map object exists, and destroy has
            // not started.
            if (nativeMap != null && mapView.e_4 != null && !mapView.j) {
                ((NativeMapView) nativeMap).w();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            MapRenderer renderer = mapView.i;
            if (renderer != null) {
                renderer.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            MapRenderer renderer = mapView.i;
            if (renderer != null) {
                renderer.onResume();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null && mapView.e_4 != null) {
            // Everything below is written only when the map exists. Keys must stay exactly as
            // written for the saved values to be read back under the same names.
            outState.putBoolean("mapbox_savedState", true);
            w_2 map = mapView.e_4;
            h0 transform = map.d;
            if (transform.d == null) {
                // The camera position is filled in first so that a non-null position is always
                // saved.
                transform.d = transform.d();
            }
            outState.putParcelable("mapbox_cameraPosition", transform.d);
            outState.putBoolean("mapbox_debugActive", map.l);
            i0 settings = map.b;
            outState.putBoolean("mapbox_horizontalScrollEnabled", settings.o);
            outState.putBoolean("mapbox_zoomEnabled", settings.m);
            outState.putBoolean("mapbox_scrollEnabled", settings.n);
            outState.putBoolean("mapbox_rotateEnabled", settings.k);
            outState.putBoolean("mapbox_tiltEnabled", settings.l);
            outState.putBoolean("mapbox_doubleTapEnabled", settings.p);
            outState.putBoolean("mapbox_scaleAnimationEnabled", settings.r);
            outState.putBoolean("mapbox_rotateAnimationEnabled", settings.s);
            outState.putBoolean("mapbox_flingAnimationEnabled", settings.t);
            outState.putBoolean("mapbox_increaseRotateThreshold", settings.u);
            outState.putBoolean("mapbox_disableRotateWhenScaling", settings.v);
            outState.putBoolean("mapbox_increaseScaleThreshold", settings.w);
            outState.putBoolean("mapbox_quickZoom", settings.q);
            outState.putFloat("mapbox_zoomRate", settings.x);
            ImageView compass = settings.d;
            // When the compass view is absent, it is saved as disabled and with gravity -1.
            outState.putBoolean("mapbox_compassEnabled", compass != null ? compass.isEnabled() : false);
            outState.putInt("mapbox_compassGravity",
                    compass != null ? ((FrameLayout.LayoutParams) compass.getLayoutParams()).gravity : -1);
            // The margin arrays are ordered left, top, right, bottom. That is why bottom reads
            // index 3 and right reads index 2 although they are written in the other order.
            outState.putInt("mapbox_compassMarginLeft", settings.e_4[0]);
            outState.putInt("mapbox_compassMarginTop", settings.e_4[1]);
            outState.putInt("mapbox_compassMarginBottom", settings.e_4[3]);
            outState.putInt("mapbox_compassMarginRight", settings.e_4[2]);
            CompassView compassView = settings.d;
            outState.putBoolean("mapbox_compassFade", compassView != null ? compassView.b : false);
            byte[] compassBytes = null;
            Drawable compassImage;
            if (compassView != null) {
                compassImage = compassView.getCompassImage();
            } else {
                compassImage = null;
            }
            if (compassImage != null) {
                Bitmap bitmap = e.g.b.g.g(compassImage);
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so Android ignores the quality value 100.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    compassBytes = stream.toByteArray();
                }
            }
            // null is stored when there is no compass view, no image, or no bitmap.
            outState.putByteArray("mapbox_compassImage", compassBytes);
            ImageView logo = settings.h;
            outState.putInt("mapbox_logoGravity",
                    logo != null ? ((FrameLayout.LayoutParams) logo.getLayoutParams()).gravity : -1);
            outState.putInt("mapbox_logoMarginLeft", settings.i[0]);
            outState.putInt("mapbox_logoMarginTop", settings.i[1]);
            outState.putInt("mapbox_logoMarginRight", settings.i[2]);
            outState.putInt("mapbox_logoMarginBottom", settings.i[3]);
            // A visibility of 0 is View.VISIBLE.
            outState.putBoolean("mapbox_logoEnabled", logo != null && logo.getVisibility() == 0);
            ImageView attribution = settings.f;
            outState.putInt("mapbox_attrGravity",
                    attribution != null ? ((FrameLayout.LayoutParams) attribution.getLayoutParams()).gravity : -1);
            outState.putInt("mapbox_attrMarginLeft", settings.g_2[0]);
            outState.putInt("mapbox_attrMarginTop", settings.g_2[1]);
            outState.putInt("mapbox_attrMarginRight", settings.g_2[2]);
            outState.putInt("mapbox_atrrMarginBottom", settings.g_2[3]);
            outState.putBoolean("mapbox_atrrEnabled", attribution != null && attribution.getVisibility() == 0);
            outState.putBoolean("mapbox_deselectMarkerOnTap", settings.y);
            outState.putParcelable("mapbox_userFocalPoint", settings.z);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            // The r flag keeps one MapView from counting itself twice when onStart runs again
            // without an onStop.
            if (!mapView.r) {
                e.g.b.r.b connectivityReceiver = e.g.b.r.b.a(mapView.getContext());
                // The connectivity receiver is reference counted. It is registered only when the
                // count goes from 0 to 1, and onStop unregisters it when the count returns to 0.
                if (connectivityReceiver.c == 0) {
                    connectivityReceiver.b.registerReceiver(connectivityReceiver,
                            new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                }
                connectivityReceiver.c++;
                // FileSource is activated here and deactivated in onStop under the same r flag, so
                // the calls stay paired.
                FileSource.b(mapView.getContext()).activate();
                mapView.r = true;
            }
            w_2 map = mapView.e_4;
            if (map != null) {
                map.i.f = true;
            }
            MapRenderer renderer = mapView.i;
            if (renderer != null) {
                renderer.onStart();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            MapView.a_2 attributionClick = mapView.g;
            if (attributionClick != null) {
                f attributionDialog = attributionClick.a;
                AlertDialog dialog = attributionDialog.d;
                // An attribution dialog still showing is dismissed so it is not left attached to a
                // stopped activity.
                if (dialog != null && dialog.isShowing()) {
                    attributionDialog.d.dismiss();
                }
            }
            if (mapView.e_4 != null) {
                mapView.p.d();
                mapView.e_4.i.f = false;
            }
            MapRenderer renderer = mapView.i;
            if (renderer != null) {
                renderer.onStop();
            }
            if (mapView.r) {
                e.g.b.r.b connectivityReceiver = e.g.b.r.b.a(mapView.getContext());
                // The count is decremented before the test, so the count that reaches 0 here is
                // the one the first onStart raised from 0.
                if (--connectivityReceiver.c == 0) {
                    connectivityReceiver.b.unregisterReceiver(e.g.b.r.b.e);
                }
                FileSource.b(mapView.getContext()).deactivate();
                mapView.r = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //Return to parent screen
        finish();
    }

    /**
     * This stays null until onCreate runs, which is why every lifecycle method checks it first.
     */
    public MapView mapView = null;
    public w_2 mapboxMap;
    public b circleManager;
    public List<Point> dealerPoints;
}
