/*
 * Robolectric tests of the alert settings reached from the More menu: the per-car switch list, the
 * speeding, refuelling, impact and fuel drain rule screens, and the geofence zone list and editor.
 * openAlerts walks from More to Notifications to the car with a given plate. The tap, touch and
 * drag helpers send real MotionEvents, so list rows and seek bars react as they would to a finger.
 * Each test waits with host.until until a screen's state, step or setFlow field is 0 together with
 * the expected ids, and reads the JSON bodies that the in-process server recorded through body and
 * field. Switching an alert on is checked through its rule, action and vehicle-to-rule requests,
 * and switching it off through the matching deletes.
 */
package app.squadron.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.squadron.App;
import app.squadron.TestHost;
import app.squadron.handlers.InsuranceItem;
import app.squadron.isuzu.R;

/** Alert settings, the alert rule screens and geofences, from the More menu on. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    @Rule
    public final TestHost host = new TestHost();

    /** More → Notifications → the car with this plate: its alert settings, loaded. */
    private ScreenNotification openAlerts(String plate) throws Exception {
        // Item 1 of the More menu opens the notification settings. Once both cars have loaded, the
        // row whose first title matches the plate is tapped, otherwise row 1.
        ScreenMore more = host.launch(ScreenMore.class);
        ListView menu = more.findViewById(R.id.historyList);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        NotificationSettingsScreen cars = (NotificationSettingsScreen) host.next();
        host.until("the cars", () -> cars.getCars().size() == 2);
        int row = plate.equals(cars.getCars().get(0).title) ? 0 : 1;
        tap(cars.findViewById(R.id.recycleView), row);
        ScreenNotification alerts = (ScreenNotification) host.next();
        // The alert screen counts as loaded when an Engine start row exists and getCurrentState is
        // 0.
        host.until("the alert switches", () -> row(alerts, "Engine start") >= 0 && alerts.getCurrentState() == 0);
        return alerts;
    }

    /**
     * A linear search by name that returns -1 when nothing matches. item then fails on get(-1), so
     * names passed to it must exist.
     */
    private static int row(ScreenNotification alerts, String name) {
        for (int i = 0; i < alerts.getItems().size(); i++)
            if (alerts.getItems().get(i).name.equals(name)) return i;
        return -1;
    }

    private static InsuranceItem item(ScreenNotification alerts, String name) {
        return alerts.getItems().get(row(alerts, name));
    }

    /** A finger's tap on a row of the list (after the double-tap time has passed). */
    private static void tap(RecyclerView list, int position) {
        // uptimeMillis is read after the idle, so the events carry the advanced clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(list, position, SystemClock.uptimeMillis());
    }

    /** A finger's tap on a row at this time, with nothing that the app waits for run first. */
    private static void touch(RecyclerView list, int position, long time) {
        // The touch lands at the centre of the visible child at this position, and the up event
        // comes 50 ms after the down event. Both are dispatched directly, so nothing queued on the
        // looper runs between them.
        View row = list.getChildAt(position);
        float x = (row.getLeft() + row.getRight()) / 2f, y = (row.getTop() + row.getBottom()) / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger's touch on the bar at this fraction of its length, then let go. */
    private static void drag(SeekBar bar, float fraction) {
        // x is the left padding plus the fraction of the padded track. For example, width 1000,
        // padding 20 on each side and fraction 0.25 give 20 + 0.25 × 960 = 260.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private static JsonObject body(RecordedRequest request) {
        // The body buffer is cloned because readUtf8 consumes it, so the same recorded request can
        // be read again later.
        return JsonParser.parseString(request.getBody().clone().readUtf8()).getAsJsonObject();
    }

    /**
     * Scans the rule's fields array for the name and returns that field's value as text, or null
     * when the name is absent.
     */
    private static String field(JsonObject rule, String name) {
        for (var field : rule.getAsJsonArray("fields"))
            if (field.getAsJsonObject().get("name").getAsString().equals(name))
                return field.getAsJsonObject().get("value").getAsString();
        return null;
    }

    @Test
    public void alertSwitchesLoadFromTheServerAndTurnOnAndOffThroughTheAlertsChain() throws Exception {
        host.signIn();
        ScreenNotification alerts = openAlerts("A 001 AA 77");
        String vehicleId = host.server.backend.cars.get(0).get("vehicle_id").getAsString();
        assertNotNull(host.server.last("POST", "/api/Push/user-device"));
        InsuranceItem engineStart = item(alerts, "Engine start");
        assertFalse(engineStart.checked);

        // Turning Engine start on posts a rule with template tpl-1, an action with the message
        // text and recipient, and a vehicleToRules link for the car.
        tap(alerts.findViewById(R.id.recycleView), row(alerts, "Engine start"));
        host.until("the switch on", () -> engineStart.checked && engineStart.state == 0);
        assertEquals("tpl-1", body(host.server.last("POST", "/Alerts/rules")).get("template_id").getAsString());
        JsonObject action = body(host.server.last("POST", "/Alerts/actions"));
        assertEquals("Engine start", action.get("message_text").getAsString());
        assertEquals("79000000001", action.get("message_to").getAsString());
        assertEquals(vehicleId, body(host.server.last("POST", "/Alerts/vehicleToRules")).get("vehicle_id").getAsString());

        // Another visit: the device is registered already, and the switch comes back on from the
        // rules, actions and links; the other car has no link, so its switch is off.
        alerts.finish();
        assertTrue(item(openAlerts("A 001 AA 77"), "Engine start").checked);
        // Across all three visits the device was registered only once.
        assertEquals(1, host.server.received.stream().filter(r -> r.getPath().equals("/api/Push/user-device")).count());
        assertFalse(item(openAlerts("B 002 BB 77"), "Engine start").checked);

        ScreenNotification again = openAlerts("A 001 AA 77");
        InsuranceItem on = item(again, "Engine start");
        // Turning the switch off deletes the vehicle-to-rule link and the action whose id the item
        // holds in zoneId.
        tap(again.findViewById(R.id.recycleView), row(again, "Engine start"));
        host.until("the switch off, its link and action deleted", () -> !on.checked && on.state == 0
                && host.server.last("DELETE", "/Alerts/vehicleToRules/\\d+") != null
                && host.server.last("DELETE", "/Alerts/actions/" + on.zoneId) != null);

        // The Speeding row does not toggle in place; it starts ScreenSpeeding.
        tap(again.findViewById(R.id.recycleView), row(again, "Speeding"));
        assertEquals(ScreenSpeeding.class.getName(), host.nextStartedIntent().getComponent().getClassName());
    }

    @Test
    public void withoutAValidSignInTheAlertsShowNoData() throws Exception {
        host.signIn();
        // With "expired" saved as the access token, the server refuses the requests, so the screen
        // shows its no-data block and has no items.
        host.settings().storage.saveString("expired", "ACCESS_TOKEN");
        Intent intent = new Intent(host.app, ScreenNotification.class).putExtra("vehicleId", "veh-100");
        ScreenNotification alerts = host.launch(ScreenNotification.class, intent);
        host.until("the no-data block", () -> alerts.getNoDataBlock() != null);
        assertTrue(alerts.getItems().isEmpty());
        // Signed in again, the next visit registers the device that the failed visit did not.
        host.signIn();
        host.launch(ScreenNotification.class, intent);
        // Two registration requests in all: the failed visit's request and the retry after signing
        // in again.
        host.until("the device registered", () -> host.server.received.stream()
                .filter(r -> r.getPath().equals("/api/Push/user-device")).count() == 2);
    }

    @Test
    public void speedingLoadsChangesAndSavesItsRule() throws Exception {
        host.signIn();
        ScreenNotification alerts = openAlerts("A 001 AA 77");
        tap(alerts.findViewById(R.id.recycleView), row(alerts, "Speeding"));
        ScreenSpeeding speeding = (ScreenSpeeding) host.next();
        Switch onOff = speeding.findViewById(R.id.daySwitch);
        // The test waits until the templates have loaded and state is back to 0 before the switch
        // is used.
        host.until("the templates", () -> speeding.templateId != null && speeding.state == 0);

        speeding.findViewById(R.id.notificationButton).performClick();
        host.until("the alert on", () -> onOff.isChecked() && speeding.vehicleToRuleId != -1 && speeding.state == 0);
        JsonObject rule = body(host.server.last("POST", "/Alerts/rules"));
        assertEquals("tpl-4", rule.get("template_id").getAsString());
        // allowed_speed is 5 below speed; with a speedValue of 90 the rule would carry 90 and 85.
        assertEquals(ScreenSpeeding.speedValue + "", field(rule, "speed"));
        assertEquals(ScreenSpeeding.speedValue - 5 + "", field(rule, "allowed_speed"));
        assertNotNull(host.server.last("POST", "/Alerts/vehicleToRules"));

        // Dragging to a quarter of the bar changes the static speedValue, which is read after the
        // save; the PUT and the label must both use it.
        drag(speeding.findViewById(R.id.speedingSeekBar), 0.25f);
        host.until("the rule saved", () -> speeding.state == 0 && host.server.last("PUT", "/Alerts/rules/.+") != null);
        int speed = ScreenSpeeding.speedValue;
        assertEquals(speed + "", field(body(host.server.last("PUT", "/Alerts/rules/" + speeding.ruleId)), "speed"));
        assertEquals(speed + " km/h", speeding.speedText.getText().toString());

        speeding.onBackPressed();
        Intent back = host.nextStartedIntent();
        // Back starts an intent carrying switchType 3 and switchValue true for the alert list.
        assertEquals(3, back.getIntExtra("switchType", 0));
        assertTrue(back.getBooleanExtra("switchValue", false));

        // Opened again, the screen shows the saved speed and the alert on.
        ScreenSpeeding.speedValue = 100;
        ScreenSpeeding reopened = host.launch(ScreenSpeeding.class);
        host.until("the saved rule", () -> ((Switch) reopened.findViewById(R.id.daySwitch)).isChecked());
        assertEquals(speed + " km/h", reopened.speedText.getText().toString());
    }

    @Test
    public void speedingComesBackFromARefusedRequestAndCanBeSwitchedAgain() throws Exception {
        host.signIn();
        String accessToken = host.settings().storage.getString("ACCESS_TOKEN");
        ScreenNotification alerts = openAlerts("A 001 AA 77");
        tap(alerts.findViewById(R.id.recycleView), row(alerts, "Speeding"));
        ScreenSpeeding speeding = (ScreenSpeeding) host.next();
        Switch onOff = speeding.findViewById(R.id.daySwitch);
        View row = speeding.findViewById(R.id.notificationButton);
        host.until("the templates", () -> speeding.templateId != null && speeding.state == 0);

        // The session has expired: the rule is refused with a 401.
        host.settings().storage.saveString("expired", "ACCESS_TOKEN");
        row.performClick();
        host.until("the refusal", () -> host.server.last("POST", "/Alerts/rules") != null && speeding.state == 0);
        // A second click while the token is still expired leaves the switch off and visible. Once
        // the token is restored, a third click turns it on.
        row.performClick();
        assertFalse(onOff.isChecked());
        assertEquals(View.VISIBLE, onOff.getVisibility());

        host.settings().storage.saveString(accessToken, "ACCESS_TOKEN");
        row.performClick();
        host.until("the alert on", () -> speeding.vehicleToRuleId != -1 && speeding.state == 0 && onOff.isChecked());
    }

    @Test
    public void refuellingLoadsItsTemplateAndKeepsItsSensitivity() throws Exception {
        host.signIn();
        ScreenNotification alerts = openAlerts("A 001 AA 77");
        // Engine start is switched on first, so the car already has a rule before the refuelling
        // screen loads.
        tap(alerts.findViewById(R.id.recycleView), row(alerts, "Engine start"));
        host.until("a first rule", () -> item(alerts, "Engine start").checked);

        tap(alerts.findViewById(R.id.recycleView), row(alerts, "Refuelling"));
        ScreenRefuelling refuelling = (ScreenRefuelling) host.next();
        host.until("the refuelling template", () -> "tpl-18".equals(refuelling.mTemplateID) && refuelling.setFlow == 0);
        refuelling.findViewById(R.id.notificationButton).performClick();
        host.until("the alert on", () -> refuelling.mVehicleToRuleID != -1 && refuelling.setFlow == 0);
        // Dragging to the end saves sensitivity_level 18, and the relaunched screen shows 18 in
        // its label.
        drag(refuelling.findViewById(R.id.speedingSeekBar), 1f);
        host.until("the rule saved", () -> host.server.last("PUT", "/Alerts/rules/" + refuelling.mRuleID) != null && refuelling.setFlow == 0);
        assertEquals("18", field(body(host.server.last("PUT", "/Alerts/rules/.+")), "sensitivity_level"));

        ScreenRefuelling reopened = host.launch(ScreenRefuelling.class);
        host.until("the saved rule", () -> ((Switch) reopened.findViewById(R.id.daySwitch)).isChecked());
        assertEquals("18", reopened.mSeekBarProgressText.getText().toString());
    }

    @Test
    public void impactStaysOffWithoutAPushTokenAndTurnsOnOnceThereIsOne() throws Exception {
        host.signIn();
        ScreenNotification alerts = openAlerts("A 001 AA 77");
        tap(alerts.findViewById(R.id.recycleView), row(alerts, "Impact sensitivity"));
        ScreenImpact impact = (ScreenImpact) host.next();
        Switch onOff = impact.findViewById(R.id.daySwitch);
        host.until("the impact rules", () -> impact.templateId != null && impact.state == 0);
        String token = App.deviceToken;
        // Without a device token the rule is still created, but the switch stays off. A second
        // click with the rule known also leaves it off and visible, and after the token is
        // restored a third click turns it on.
        App.deviceToken = null;
        onOff.performClick();
        host.until("the rule created", () -> impact.ruleId != null && impact.state == 0);
        assertFalse(onOff.isChecked());
        // Again, now with the rule known: still off, and the switch stays in reach.
        onOff.performClick();
        assertFalse(onOff.isChecked());
        assertEquals(View.VISIBLE, onOff.getVisibility());
        App.deviceToken = token;
        onOff.performClick();
        host.until("the alert on", () -> impact.vehicleToRuleId != -1 && impact.state == 0 && onOff.isChecked());
    }

    @Test
    public void impactAndFuelDrainSaveTheirLevelsInTheirRules() throws Exception {
        host.signIn();
        ScreenNotification alerts = openAlerts("B 002 BB 77");
        tap(alerts.findViewById(R.id.recycleView), row(alerts, "Engine start"));
        host.until("a first rule", () -> item(alerts, "Engine start").checked);

        tap(alerts.findViewById(R.id.recycleView), row(alerts, "Impact sensitivity"));
        ScreenImpact impact = (ScreenImpact) host.next();
        host.until("the impact rules", () -> impact.templateId != null && impact.state == 0);
        impact.findViewById(R.id.daySwitch).performClick();
        host.until("the alert on", () -> impact.vehicleToRuleId != -1 && impact.state == 0);
        JsonObject rule = body(host.server.last("POST", "/Alerts/rules"));
        // alarm_event is one more than impact_rate; both come from the static impactRate.
        assertEquals(ScreenImpact.impactRate + "", field(rule, "impact_rate"));
        assertEquals(ScreenImpact.impactRate + 1 + "", field(rule, "alarm_event"));

        tap(alerts.findViewById(R.id.recycleView), row(alerts, "Fuel drain"));
        ScreenFuelDrain fuelDrain = (ScreenFuelDrain) host.next();
        host.until("the fuel drain rules", () -> fuelDrain.templateId != null && fuelDrain.step == 0);
        fuelDrain.findViewById(R.id.notificationButton).performClick();
        host.until("the alert on", () -> fuelDrain.vehicleToRuleId != -1 && fuelDrain.step == 0);
        rule = body(host.server.last("POST", "/Alerts/rules"));
        assertEquals("tpl-17", rule.get("template_id").getAsString());
        // The fuel drain rule uses template tpl-17 and sensitivity level 3, and lists veh-102
        // among its fields.
        assertEquals("3", field(rule, "sensitivity_level"));
        assertEquals("veh-102", field(rule, "vehicle_id"));
    }

    @Test
    public void fuelDrainLoadsAndTurnsOnWithoutAnyRuleYet() throws Exception {
        host.signIn();
        ScreenNotification alerts = openAlerts("A 001 AA 77");
        tap(alerts.findViewById(R.id.recycleView), row(alerts, "Fuel drain"));
        ScreenFuelDrain fuelDrain = (ScreenFuelDrain) host.next();
        // No rule is created beforehand here, so the fuel drain screen starts with an empty rule
        // list and must still turn on.
        host.until("the empty rule list", () -> fuelDrain.templateId != null && fuelDrain.step == 0);
        fuelDrain.findViewById(R.id.notificationButton).performClick();
        host.until("the alert on", () -> fuelDrain.vehicleToRuleId != -1 && fuelDrain.step == 0);
    }

    /** ScreenNotification's geofence row → the zone list, kept resumable. */
    private ActivityController<ScreenGeofence> openZones() throws Exception {
        // The controller is returned, so tests can pause and resume the zone list to reload it.
        // The list counts as loaded once it stops refreshing.
        ScreenNotification alerts = openAlerts("A 001 AA 77");
        tap(alerts.findViewById(R.id.recycleView), row(alerts, "Geo fence"));
        ActivityController<ScreenGeofence> zones = Robolectric.buildActivity(ScreenGeofence.class, host.nextStartedIntent()).setup();
        host.until("the zones", () -> !zones.get().refreshLayout.isRefreshing());
        return zones;
    }

    @Test
    public void theZoneListAsksForTheLocationOnItsFirstLaunchAndANewZoneStartsThere() throws Exception {
        host.signIn();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The last known GPS location is set and the permission denied first, so the list asks for
        // ACCESS_FINE_LOCATION with request code 100.
        here.setLatitude(55.75);
        here.setLongitude(37.60);
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<ScreenGeofence> zones = openZones();
        ShadowActivity.PermissionsRequest asked = shadowOf(zones.get()).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        shadowOf(host.app).grantPermissions(asked.requestedPermissions);
        // A result of 0 is PERMISSION_GRANTED. After it, the save button starts the new zone at
        // the last known latitude, 55.75.
        zones.get().onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        zones.get().findViewById(R.id.saveScheduleButton).performClick();
        assertEquals(55.75, host.nextStartedIntent().getDoubleExtra("latitude", 0), 0);
    }

    private static void typeName(ScreenGeozone zone, String name) {
        // Tapping settings row 0 opens the name dialog. Its text is typed and confirmed, and after
        // idling the row's title must equal the name.
        tap(zone.settingsFragment.getView().findViewById(R.id.recycleView), 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_text)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, zone.settingsFragment.items.get(0).title);
    }

    @Test
    public void aZoneIsDrawnNamedBoundToTheCarAndListed() throws Exception {
        host.signIn();
        ActivityController<ScreenGeofence> zones = openZones();
        shadowOf(zones.get()).clickMenuItem(R.id.toolbar_create);
        ScreenGeozone zone = (ScreenGeozone) host.next();
        host.until("the map", () -> zone.geofenceFragment.googleMap != null);
        assertEquals(View.GONE, zone.tabLayout.getVisibility());
        // The tab layout stays hidden until the third point. The outline then holds 4 points,
        // while the saved zone carries 3.
        zone.geofenceFragment.googleMap.performMapClick(new LatLng(55.70, 37.60));
        zone.geofenceFragment.googleMap.performMapClick(new LatLng(55.72, 37.60));
        assertEquals(View.GONE, zone.tabLayout.getVisibility());
        zone.geofenceFragment.googleMap.performMapClick(new LatLng(55.72, 37.64));
        assertEquals(4, zone.geofenceFragment.outline.getPoints().size());
        assertEquals(View.VISIBLE, zone.tabLayout.getVisibility());
        zone.tabLayout.getTabAt(1).select();
        host.until("the settings page", () -> zone.viewPager.getCurrentItem() == 1);

        // A name of two letters is refused.
        typeName(zone, "Ho");
        zone.settingsFragment.saveButton.performClick();
        // The refusal is only a toast, and no zone is posted.
        assertEquals("Diagnostics name too short", ShadowToast.getTextOfLatestToast());
        assertNull(host.server.last("POST", "/api/Geofencing"));

        typeName(zone, "Home");
        // Row 1 is the entrance action. With it on, saving posts the zone, an action named
        // "Geofence entrance: Home" and a binding with transition_type 2 for veh-100.
        tap(zone.settingsFragment.getView().findViewById(R.id.recycleView), 1);
        zone.settingsFragment.saveButton.performClick();
        host.until("the zone saved", zone::isFinishing);
        JsonObject saved = body(host.server.last("POST", "/api/Geofencing"));
        assertEquals("Home", saved.get("geofence_title").getAsString());
        assertEquals(3, saved.getAsJsonArray("geofence_points").size());
        assertEquals("Geofence entrance: Home", body(host.server.last("POST", "/Alerts/actions")).get("message_text").getAsString());
        JsonObject binding = body(host.server.last("POST", "/api/Geofencing/BindVehicle"));
        assertEquals(2, binding.get("transition_type").getAsInt());
        assertEquals("veh-100", binding.get("vehicle_id").getAsString());

        // Pausing and resuming reloads the list, which shows the zone checked as bound.
        zones.pause().resume();
        ListView list = zones.get().findViewById(R.id.historyList);
        host.until("the zone listed and bound", () -> list.getChildCount() == 1 && ((CheckedTextView) list.getChildAt(0)).isChecked());
        assertEquals("Home", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void aZoneIsRenamedItsActionsChangedAndItIsDeleted() throws Exception {
        host.signIn();
        ActivityController<ScreenGeofence> zones = openZones();
        shadowOf(zones.get()).clickMenuItem(R.id.toolbar_create);
        ScreenGeozone created = (ScreenGeozone) host.next();
        host.until("the map", () -> created.geofenceFragment.googleMap != null);
        for (double[] point : new double[][]{{55.70, 37.60}, {55.72, 37.60}, {55.72, 37.64}})
            created.geofenceFragment.googleMap.performMapClick(new LatLng(point[0], point[1]));
        created.tabLayout.getTabAt(1).select();
        typeName(created, "Home");
        tap(created.settingsFragment.getView().findViewById(R.id.recycleView), 1);
        created.settingsFragment.saveButton.performClick();
        host.until("the zone saved", created::isFinishing);
        zones.pause().resume();
        ListView list = zones.get().findViewById(R.id.historyList);
        host.until("the zone listed", () -> list.getChildCount() == 1);

        // Reopening the zone shows its bindings. The entrance item's radius field holds the
        // binding id used in the later DELETE path.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ScreenGeozone zone = (ScreenGeozone) host.next();
        zone.tabLayout.getTabAt(1).select();
        RecyclerView rows = zone.settingsFragment.getView().findViewById(R.id.recycleView);
        InsuranceItem entrance = zone.settingsFragment.items.get(1), exit = zone.settingsFragment.items.get(2);
        host.until("the bindings", () -> entrance.checked && entrance.state == 0);
        assertFalse(exit.checked);
        int entranceBinding = entrance.radius;
        tap(rows, 2);
        // Tapped again before the server answers: the action is not asked for twice.
        touch(rows, 2, SystemClock.uptimeMillis() + 500);
        host.until("the exit action on", () -> exit.checked && exit.state == 0);
        assertEquals(2, host.server.received.stream().filter(r -> r.getMethod().equals("POST") && r.getPath().equals("/Alerts/actions")).count());
        tap(rows, 1);
        host.until("the entrance action off", () -> !entrance.checked && entrance.state == 0);
        assertNotNull(host.server.last("DELETE", "/api/Geofencing/BindVehicle/" + entranceBinding));

        // Renaming sends a PUT with the new title, and the exit action's message follows as
        // "Geofence exit: Dacha".
        typeName(zone, "Dacha");
        zone.settingsFragment.saveButton.performClick();
        host.until("the zone saved", zone::isFinishing);
        assertEquals("Dacha", body(host.server.last("PUT", "/api/Geofencing/" + zone.geoId)).get("geofence_title").getAsString());
        host.until("the exit message renamed", () -> host.server.last("PUT", "/Alerts/actions/" + exit.zoneId) != null);
        assertEquals("Geofence exit: Dacha", body(host.server.last("PUT", "/Alerts/actions/.+")).get("message_text").getAsString());

        zones.pause().resume();
        host.until("the renamed zone", () -> list.getChildCount() == 1 && ((TextView) list.getChildAt(0)).getText().toString().equals("Dacha"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        ScreenGeozone toDelete = (ScreenGeozone) host.next();
        // The delete confirmation names the bound car, so the test waits for the bindings and for
        // veh-100 to be known. Confirming deletes the exit action and the zone, after which the
        // list is empty.
        host.until("the bindings and cars", () -> toDelete.vehiclesLoaded && toDelete.carsById.containsKey("veh-100"));
        shadowOf(toDelete).clickMenuItem(R.id.toolbar_delete);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("ISUZU ELF (A 001 AA 77)"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until("the zone deleted", toDelete::isFinishing);
        assertNotNull(host.server.last("DELETE", "/Alerts/actions/" + exit.zoneId));
        assertNotNull(host.server.last("DELETE", "/api/Geofencing/" + zone.geoId));
        zones.pause().resume();
        host.until("no zones", () -> !zones.get().refreshLayout.isRefreshing() && list.getChildCount() == 0);
    }
}
