/*
 * Robolectric tests that sign in through TestHost, open a car's tab screen and drive it against
 * the host's fake server. A car is opened either by tapping its row in the car list or, for other
 * car types, by setting App's static fields and launching TabsScreen with extras. Tests edit the
 * backend's cars, per-car state objects, tracks and driving events before or during a run. They
 * then check the views and the requests the server recorded. host.until only waits, while
 * advanceUntil also moves the main looper's clock 200 ms per check, and press holds a touch for a
 * set stretch of looper time.
 */
package app.squadron.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.libraries.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.util.reflector.ForType;

import app.squadron.App;
import app.squadron.TestHost;
import app.squadron.api.BusEvent;
import app.squadron.dialogs.CarTypes;
import app.squadron.handlers.CarDetailsFragment;
import app.squadron.handlers.LocationPresenter;
import app.squadron.isuzu.R;
import server.CommandRoutes;

/** The car tabs: readings, remote commands, live data, wake-up and the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CarTabsTest.EndlessAnimator.class, CarTabsTest.EndlessObjectAnimator.class})
public class CarTabsTest {

    /** Lets an endless animation (a command's spinner) repeat until cancelled, as on a device. */
    @Implements(ValueAnimator.class)
    public static class EndlessAnimator extends ShadowValueAnimator {
        /**
         * The animator the shadow is attached to; the reflector below calls the framework method
         * on it.
         */
        @RealObject
        private ValueAnimator animator;

        /**
         * Reflector interface whose Direct method reaches ValueAnimator's own setRepeatCount,
         * skipping any shadow in between.
         */
        @ForType(ValueAnimator.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            void setRepeatCount(int count);
        }

        /**
         * Sends the count straight to the framework implementation instead of the shadow's
         * handling, so a repeat count set by the app takes effect as the framework would apply it.
         */
        @Implementation
        @Override
        protected void setRepeatCount(int count) {
            reflector(Direct.class, animator).setRepeatCount(count);
        }
    }

    /** The same for ObjectAnimators, which otherwise keep the shadow an earlier test class gave them. */
    @Implements(android.animation.ObjectAnimator.class)
    public static class EndlessObjectAnimator extends EndlessAnimator {
    }

    // VIN of the first car in the backend; carList waits for it and most tests open this car.
    private static final String VIN = "JAANLR85EH7100001";

    // Gives each test a signed-in app, the fake server with its backend and the helpers until,
    // launch and next.
    @Rule
    public final TestHost host = new TestHost();

    // Fuel 30 shows as "30 l"; an ajar hood tints hoodBackground with the theme's statFailed
    // colour, the same value statFailed returns.
    @Test
    public void theControlTabShowsTheCarItsReadingsAndTheOtherTabs() throws Exception {
        // The list is opened before the state is edited; the readings checked below still show the
        // edited values.
        CarListScreen list = carList();
        state(0).addProperty("last_fuel_level", 30);
        state(0).addProperty("doors_ajar_status_hood", true);
        TabsScreen tabs = clickCar(list, VIN);
        CarDetailsFragment car = carTab(tabs);
        host.until("the readings", () -> shown(tabs, "30 l"));
        assertTrue(shown(tabs, "21 °C") && shown(tabs, "12.6 V"));
        // The hood background's tint is compared with the theme colour, not with a fixed number.
        assertEquals(statFailed(tabs), tabs.findViewById(R.id.hoodBackground).getBackgroundTintList().getDefaultColor());
        assertTrue(shown(tabs, "ISUZU ELF") && shown(tabs, "A 001 AA 77"));
        assertEquals(tabs.getString(R.string.car_main_button_start), label(car.getStartButton()));
        assertEquals(View.GONE, car.getLastDataBlock().getVisibility());

        // Clicking the strip's child at index i must show page i; tab 0 is the car tab, already
        // shown.
        ViewGroup strip = tabs.findViewById(R.id.tabLayout);
        for (int tab = 1; tab < pages(tabs).size(); tab++) {
            strip.getChildAt(tab).performClick();
            assertTrue(pages(tabs).get(tab).getView().isShown());
        }
        // The settings menu must start SettingsScreen with EXTRA_CONTROLS_ACTIVE set, since this
        // screen has controls.
        shadowOf(tabs).clickMenuItem(R.id.toolbar_settings);
        Intent settings = host.nextStartedIntent();
        assertEquals(SettingsScreen.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("EXTRA_CONTROLS_ACTIVE", false));
    }

    // Page 4 is the driving-style tab; the first car gets two events a minute apart and the second
    // car none.
    @Test
    public void theDrivingStyleTabShowsTheCarsMarksAndNoDataForACarWithoutEvents() throws Exception {
        long now = System.currentTimeMillis();
        // Each entry is a pair {time in ms, value}; the second is stamped now, so both fall in the
        // recent period.
        host.server.backend.drivingEvents.put(vehicle(0), List.of(new long[]{now - 60_000, 1}, new long[]{now, 4}));
        host.server.backend.drivingEvents.remove(vehicle(1));
        CarListScreen list = carList();
        TabsScreen tabs = clickCar(list, VIN);
        ((ViewGroup) tabs.findViewById(R.id.tabLayout)).getChildAt(4).performClick();
        View style = pages(tabs).get(4).getView();
        host.until("the marks", () -> "93".equals(text(style, R.id.text)));
        // The five counts are joined in the layout's order: starts, speeding, stops, turns and
        // obstacle.
        assertEquals("5 0 0 2 0", text(style, R.id.starts_value) + " " + text(style, R.id.speeding_value) + " "
                + text(style, R.id.stops_value) + " " + text(style, R.id.turns_value) + " " + text(style, R.id.obstacle_value));

        // Opening the second car from the same list gives a new TabsScreen whose page 4 must
        // report no data.
        View none = pages(clickCar(list, "JAANLR85EH7100002")).get(4).getView();
        host.until("no data", () -> tabs.getString(R.string.history_driving_style_no_data).equals(text(none, R.id.text)));
    }

    // A hold shorter than the threshold must send nothing; a two-second hold sends the start
    // command, and the button then follows the command to "stop".
    @Test
    public void holdingStartForTwoSecondsStartsTheEngineAndFollowsTheCommand() throws Exception {
        TabsScreen tabs = openFromList(VIN);
        live(tabs);
        StartButton start = carTab(tabs).getStartButton();
        // buttonEnabled turns on only once the car's options are known; a press before that would
        // be ignored.
        host.until("the car's options", () -> start.buttonEnabled);

        // 1.5 s of looper time passes with the finger down, and the request log must still have no
        // start request.
        press(start.buttonLayout, Duration.ofMillis(1500));
        assertNull(host.server.last("GET", ".*/commands/engine/start"));

        press(start.buttonLayout, Duration.ofSeconds(2));
        // currentCommandId is set once the server accepts the command; advanceUntil moves the
        // clock so the app's polls run.
        advanceUntil("the command", () -> start.currentCommandId != null);
        assertEquals(tabs.getString(R.string.car_main_button_start_progress), label(start));
        advanceUntil("its progress", () -> text(tabs, R.id.commandState).contains("\u0432\u044b\u043f\u043e\u043b\u043d\u044f\u0435\u0442\u0441\u044f"));
        // The label turns to "stop" once the polled state shows the engine running, and the
        // command block hides again.
        advanceUntil("the engine to run", () -> tabs.getString(R.string.car_main_button_stop).equals(label(start)));
        assertEquals(View.GONE, tabs.findViewById(R.id.commandStateBlock).getVisibility());
        // The backend's state for the car is changed by the command itself, not by the test.
        assertEquals(2, state(0).get("power_pack_status").getAsInt());
    }

    @Test
    public void aFailedCommandShowsItsReason() throws Exception {
        // The gear lever value set here leads to the not-in-park refusal checked below, shown in a
        // dialog.
        state(0).addProperty("gear_lever_position", 98);
        TabsScreen tabs = openFromList(VIN);
        live(tabs);
        StartButton start = carTab(tabs).getStartButton();
        host.until("the car's options", () -> start.buttonEnabled);
        press(start.buttonLayout, Duration.ofSeconds(2));
        // The dialog appears only after the command's state has been polled, so the clock must
        // keep moving.
        advanceUntil("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tabs.getString(R.string.car_engine_error_not_in_park), shadowOf(alert).getMessage().toString());
        // After the refusal the button is back to "start" and the backend still reports the engine
        // off.
        assertEquals(tabs.getString(R.string.car_main_button_start), label(start));
        assertFalse(state(0).get("engine_on").getAsBoolean());
    }

    @Test
    public void theMazdaLockButtonUnlocksTheCar() {
        // Adds a car of another type to the backend and opens it by App fields through open().
        JsonObject mazda = host.server.backend.addCar("MAZDA", "CX5", "JMZKFGW1A00100003", "C003CC77", "2023-01-10T08:00:00");
        CommandRoutes.state(mazda).addProperty("cabin_temperature", 23.5);
        // Opened as the MAZDA type, the car tab shows a lock button in place of the start button
        // used above.
        TabsScreen tabs = open(mazda, CarTypes.CarType.MAZDA);
        CarDetailsFragment car = carTab(tabs);
        host.until("the readings", () -> shown(tabs, "23.5 °C") && shown(tabs, "12.6 V"));
        LockButtonMazda lock = car.getLockButton();
        live(tabs);
        // The lock button's enabled flag turns on only after the hub's first readings, so live()
        // comes first.
        host.until("the car's options", () -> lock.enabled);
        assertEquals(tabs.getString(R.string.lock_button_unlock), lock.label.getText().toString());

        // A two-second hold on an unlocked-state button sends unlock; the label goes through its
        // progress text to "lock".
        press(lock.buttonLayout, Duration.ofSeconds(2));
        advanceUntil("the command", () -> lock.pendingCommand != null);
        assertEquals(tabs.getString(R.string.lock_button_unlock_progress), lock.label.getText().toString());
        advanceUntil("the car to open", () -> tabs.getString(R.string.lock_button_lock).equals(lock.label.getText().toString()));
        // The backend records the new lock type, which the test reads back to confirm the command
        // reached it.
        assertEquals(1, CommandRoutes.state(mazda).get("vehicle_lock_type").getAsInt());

        // This car type has a sixth page (index 5); setting the pager there must show it.
        tabs.getViewPager().setCurrentItem(5);
        assertTrue(pages(tabs).get(5).getView().isShown());
    }

    @Test
    public void theUazAppShowsItsOwnLayoutWithTheEngineFault() {
        // App.appType is a static field, set before launching so the screen inflates this type's
        // own layout with uazImage.
        App.appType = CarTypes.CarType.UAZ;
        JsonObject uaz = host.server.backend.addCar("UAZ", "PATRIOT", "XTT316300M0000004", "E004EE77", "2023-02-01T08:00:00");
        CommandRoutes.state(uaz).addProperty("indicator_mil", true);
        TabsScreen tabs = open(uaz, CarTypes.CarType.UAZ);
        // The fault label is shown upper-cased in the default locale, so the expected text is
        // built the same way.
        String fault = tabs.getString(R.string.car_status_not_ok).toUpperCase(Locale.getDefault());
        host.until("the engine fault", () -> shown(tabs, fault));
        assertNotNull(tabs.findViewById(R.id.uazImage));
    }

    @Test
    public void theFordHeaterStartsFromItsTileAndNotWhileTheEngineRuns() {
        // A car of the heater type; its top tile and its heater button both react to the heater
        // command.
        JsonObject ford = host.server.backend.addCar("FORD", "TRANSIT", "WF0XXXTTGXKA00005", "K005KK77", "2023-03-01T08:00:00");
        TabsScreen tabs = open(ford, CarTypes.CarType.FORD_TRANSIT);
        CarDetailsFragment car = carTab(tabs);
        HeatButtonTop tile = car.getHeatButtonTop();
        live(tabs);
        // Both the tile's active flag and the button's enabled flag must be on before a click is
        // accepted.
        host.until("the car's options", () -> tile.active && car.getHeatButtonFord().buttonEnabled);

        // The tile starts a spinner that polls the command; with frames on the looper clock
        // advanceUntil can drive it.
        framesOnTheClock();
        tile.performClick();
        advanceUntil("the command", () -> tile.commandId != null);
        assertEquals(tabs.getString(R.string.ford_heater_button_start_progress), label(car.getHeatButtonFord()));
        // (the Ford button follows the command too, but may adopt it only at its last state)
        advanceUntil("the heater to run", () -> tile.isHeaterEnabled());
        assertEquals(tabs.getString(R.string.heater_disable_button), tile.buttonText.getText().toString());
        assertTrue(CommandRoutes.state(ford).get("engine_heater").getAsBoolean());

    }

    // With the engine already running, the tile refuses the heater in a dialog and sends no start
    // request.
    @Test
    public void theHeaterIsRefusedWhileTheEngineRuns() {
        JsonObject ford = host.server.backend.addCar("FORD", "TRANSIT", "WF0XXXTTGXKA00006", "K006KK77", "2023-03-01T08:00:00");
        // Both the power-pack status and engine_on are set, so car.isEngineOn() becomes true from
        // the state alone.
        CommandRoutes.state(ford).addProperty("power_pack_status", 2);
        CommandRoutes.state(ford).addProperty("engine_on", true);
        CarDetailsFragment car = carTab(open(ford, CarTypes.CarType.FORD_TRANSIT));
        // The tile must be active, or the click below would do nothing and no dialog would show.
        host.until("the running engine", () -> car.isEngineOn() && car.getHeatButtonTop().active);
        car.getHeatButtonTop().performClick();
        assertEquals(car.getString(R.string.car_heater_engine_is_on_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The check is on the request log: a refused click must not reach the server.
        assertNull(host.server.last("GET", ".*/engine-heater/start"));
    }

    @Test
    public void trunkSearchBlinkAndLockGoToTheCarAndTheTrunkFollows() throws Exception {
        TabsScreen tabs = openFromList(VIN);
        live(tabs);
        // The car tab's bus codes for these commands (no control of the app posts them).
        for (int code : new int[]{675, 673, 677, 671}) EventBus.getDefault().post(new BusEvent(code));
        // The patterns tell blink and unlock, which sit directly under the vehicle's path, from
        // the trunk and search commands.
        host.until("the commands", () -> host.server.last("GET", ".*/veh-\\d+/commands/blink") != null
                && host.server.last("GET", ".*/commands/search/start") != null
                && host.server.last("GET", ".*/commands/trunk/unlock") != null
                && host.server.last("GET", ".*/veh-\\d+/commands/unlock") != null);

        // statFailed is the same tint as the ajar hood above; here it marks the opened trunk.
        View trunk = tabs.findViewById(R.id.trunkBackground);
        int opened = statFailed(tabs);
        // Code 669 is posted twice; the wait below then holds until the trunk background has that
        // tint.
        for (int poll = 0; poll < 2; poll++) EventBus.getDefault().post(new BusEvent(669));
        host.until("the open trunk", () -> trunk.getBackgroundTintList() != null
                && trunk.getBackgroundTintList().getDefaultColor() == opened);
        // The trunk-unlock command itself set the tailgate ajar in the backend state.
        assertTrue(state(0).get("doors_ajar_status_tailgate").getAsBoolean());
    }

    @Test
    public void liveDataReachesTheCarMapAndDiagnosticsTabs() throws Exception {
        TabsScreen tabs = openFromList(VIN);
        // The map page is taken from the adapter before any tab switch, so the same instance is
        // checked throughout.
        LocationPresenter map = (LocationPresenter) pages(tabs).get(2);
        live(tabs);
        host.until("the car on the map", () -> map.carMarker != null);

        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Tverskaya 1, Moscow");
        // The shadow geocoder answers every reverse lookup with this one address, which must
        // appear on screen.
        shadowOf(map.geocoder).setFromLocation(Collections.singletonList(address));
        // The car's unit sends a new fix; the state follows it.
        track().add(new double[]{System.currentTimeMillis(), 55.7601, 37.6186, 12100, 30});
        JsonObject state = state(0);
        state.addProperty("vehicle_speed", 40);
        state.addProperty("last_fuel_level", 30);
        StartButton start = carTab(tabs).getStartButton();
        // A two-second press on start, followed by advanceUntil, keeps the looper clock moving so
        // the new readings are taken in.
        press(start.buttonLayout, Duration.ofSeconds(2));

        advanceUntil("the new readings", () -> shown(tabs, "30 l"));
        tabs.getViewPager().setCurrentItem(2);
        // The marker may move only after the map page is current; the camera then follows it to
        // the same point.
        advanceUntil("the car to move", () -> new LatLng(55.7601, 37.6186).equals(map.carMarker.getPosition()));
        assertTrue(shown(tabs, "40 km/h") && shown(tabs, "Tverskaya 1, Moscow"));
        assertEquals(new LatLng(55.7601, 37.6186), map.googleMap.getCameraPosition().target);

        tabs.getViewPager().setCurrentItem(3);
        // The diagnostics page's button must send the diagnostic start command to the server.
        tabs.findViewById(R.id.startDiagnosticsButton).performClick();
        host.until("the diagnostics", () -> host.server.last("GET", ".*/commands/diagnostic/start") != null);
    }

    @Test
    public void theMapShowsTheCarAndTheUserAndRecentres() throws Exception {
        // The phone's last known location is set before the screen opens, so the map can place the
        // user's marker.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.60);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        TabsScreen tabs = openFromList(VIN);
        tabs.getViewPager().setCurrentItem(2);
        LocationPresenter map = (LocationPresenter) pages(tabs).get(2);
        host.until("the car on the map", () -> map.carMarker != null && map.userMarker != null);

        // The car marker must sit on the latest fix of the track, index 1 and 2 being latitude and
        // longitude.
        double[] fix = track().get(track().size() - 1);
        LatLng car = new LatLng(fix[1], fix[2]);
        assertEquals(car, map.carMarker.getPosition());
        assertEquals(new LatLng(55.75, 37.60), map.userMarker.getPosition());
        assertTrue(shown(tabs, "0 km/h"));
        // The camera is moved away (to 50, 30 at zoom 9) so the location button has something to
        // undo: back to the car at zoom 17.
        map.googleMap.moveCamera(com.google.android.libraries.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(50, 30), 9f));
        tabs.findViewById(R.id.locationButton).performClick();
        assertEquals(car, map.googleMap.getCameraPosition().target);
        assertEquals(17f, map.googleMap.getCameraPosition().zoom, 0f);

        // The pager drops the page and makes it again: the new map shows the car, its heading
        // and the user.
        PagerAdapter pages = tabs.getViewPager().getAdapter();
        // Destroying and re-instantiating page 2 through the adapter, with finishUpdate after
        // each, makes the map again; `map` must then hold a map with three markers.
        pages.destroyItem(tabs.getViewPager(), 2, map);
        pages.finishUpdate(tabs.getViewPager());
        pages.instantiateItem(tabs.getViewPager(), 2);
        pages.finishUpdate(tabs.getViewPager());
        host.until("the car on the new map", () -> map.googleMap != null && map.googleMap.getMarkers().size() == 3);
        assertEquals(car, map.carMarker.getPosition());
    }

    @Test
    public void inDemoModeTheCarShowsItsDemoDataAndCommandsAreRefused() throws Exception {
        // Demo mode is entered from the auth screen's menu; it opens a car list whose car has its
        // own demo VIN.
        host.signIn();
        AuthScreen auth = host.launch(AuthScreen.class);
        shadowOf(auth).clickMenuItem(R.id.toolbar_demo);
        CarListScreen list = (CarListScreen) host.next();
        TabsScreen tabs = clickCar(list, "JAANLR85HM7100001");
        tabs.getViewPager().setCurrentItem(2);
        LocationPresenter map = (LocationPresenter) pages(tabs).get(2);
        host.until("the demo car", () -> map.carMarker != null);
        // The demo car's position and speed are fixed demo values, shown without any command.
        assertEquals(new LatLng(59.93204879760742, 30.419994354248047), map.carMarker.getPosition());
        assertTrue(shown(tabs, "42 km/h"));

        tabs.getViewPager().setCurrentItem(0);
        // In demo mode a command is refused with a toast, and the request log must contain no
        // command path at all.
        press(carTab(tabs).getStartButton().buttonLayout, Duration.ofSeconds(2));
        assertEquals(tabs.getString(R.string.demo_func_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.received.stream().noneMatch(r -> r.getPath().contains("/commands/")));
    }

    @Test
    public void reloadWakesTheOfflineCarUp() throws Exception {
        state(0).addProperty("is_online", false);
        TabsScreen tabs = openFromList(VIN);
        CarDetailsFragment car = carTab(tabs);
        host.until("the last data", () -> car.getLastDataBlock().isShown());
        // The date line starts with "Last data: ", so this depends on the default English strings.
        assertTrue(text(tabs, R.id.lastDataDate).startsWith("Last data: "));
        // Waits for the opening's answers first, as its comment explains, so none of them arrives
        // after the wake-up.
        letTheOpeningSettle();

        tabs.findViewById(R.id.lastDataReload).performClick();
        // While waking, the progress bar replaces the reload button.
        assertTrue(car.getLastDataProgressBar().isShown());
        assertEquals(View.GONE, car.getLastDataReloadButton().getVisibility());
        host.until("the car online", () -> !car.getLastDataBlock().isShown());
        assertTrue(state(0).get("is_online").getAsBoolean());
        assertNotNull(host.server.last("GET", "/api/v1/cars/.*/commands/wake-up"));
        // The status check that follows the wake-up is dropped (clearAll) once the car's state
        // reports it online first, so whether it is asked depends on which answer comes first.
    }

    @Test
    public void aWakeUpTheServerRefusesIsReported() throws Exception {
        state(0).addProperty("is_online", false);
        TabsScreen tabs = openFromList(VIN);
        CarDetailsFragment car = carTab(tabs);
        host.until("the last data", () -> car.getLastDataBlock().isShown());
        // Index 0 is the car opened above; removing it makes later requests for it fail on the
        // server.
        host.server.backend.cars.remove(0);

        tabs.findViewById(R.id.lastDataReload).performClick();
        assertTrue(car.getLastDataProgressBar().isShown());
        // The error ends the wait: the reload button is back and the progress bar hidden.
        host.until("the error", () -> car.getLastDataReloadButton().isShown() && !car.getLastDataProgressBar().isShown());
        assertTrue(ShadowToast.showedToast(tabs.getString(R.string.something_gone_wrong)));
        assertNotNull(host.server.last("GET", ".*/commands/wake-up"));
    }

    /**
     * Lets the opening settle before a reload: the answers to the car's state asked on opening
     * (offline) are taken in, and the hub has asked for the readings (none while offline). Either
     * coming after the wake-up would stop the status check or show the last data again.
     */
    private void letTheOpeningSettle() throws InterruptedException {
        // Two /cars/states requests are counted before the hub check, as the comment above
        // describes.
        host.until("the car's state", () -> host.server.received.stream().filter(r -> r.getPath().equals("/cars/states")).count() >= 2);
        host.untilTheHubIsUp();
    }

    @Test
    public void aStatusCheckTheServerRefusesAfterTheWakeUpIsReported() throws Exception {
        state(0).addProperty("is_online", false);
        TabsScreen tabs = openFromList(VIN);
        CarDetailsFragment car = carTab(tabs);
        host.until("the last data", () -> car.getLastDataBlock().isShown());
        letTheOpeningSettle();

        tabs.findViewById(R.id.lastDataReload).performClick();
        // the car is gone once woken, before the app asks for its connection
        for (int i = 0; i < 2000 && host.server.last("GET", ".*/commands/wake-up") == null; i++) Thread.sleep(10);
        host.server.backend.cars.remove(0);
        host.until("the error", () -> car.getLastDataReloadButton().isShown() && !car.getLastDataProgressBar().isShown());
        assertTrue(ShadowToast.showedToast(tabs.getString(R.string.something_gone_wrong)));
        // The status check was asked and refused, giving the same toast as a refused wake-up.
        assertNotNull(host.server.last("GET", ".*/connection-status"));
    }

    // The user's way to a car: the car list, and a tap on its row.

    private TabsScreen openFromList(String vin) throws Exception {
        // Signs in, opens the list and taps the car's row.
        return clickCar(carList(), vin);
    }

    // Returns only once the first car's VIN is in the list, so the list has loaded before any row
    // is tapped.
    private CarListScreen carList() {
        host.signIn();
        CarListScreen list = host.launch(CarListScreen.class);
        host.until("the car list", () -> list.carItems.stream().anyMatch(c -> VIN.equals(c.vehicleVIN)));
        return list;
    }

    private TabsScreen clickCar(CarListScreen list, String vin) throws Exception {
        // Waits for this VIN, which may differ from the one carList waited for.
        host.until("the car in the list", () -> list.carItems.stream().anyMatch(c -> vin.equals(c.vehicleVIN)));
        RecyclerView rows = list.findViewById(R.id.recycleView);
        // The row is found by list index and clicked through its child view at that index, which
        // assumes the children are laid out in list order from the first item.
        for (int i = 0; i < list.carItems.size(); i++) {
            if (vin.equals(list.carItems.get(i).vehicleVIN)) rows.getChildAt(i).findViewById(R.id.linearLayout).performClick();
        }
        // The screen the tap opened is taken from the host and cast to TabsScreen.
        return (TabsScreen) host.next();
    }

    /** Opens a car of another brand's app as CarSelectClickListener does: App fields and extras. */
    private TabsScreen open(JsonObject car, CarTypes.CarType type) {
        // Fills App's static car fields from the backend's JSON: name is "manufacturer model",
        // model lower-cased in the root locale.
        host.signIn();
        App.carName = car.get("manufacturer").getAsString() + " " + car.get("model").getAsString();
        App.carModel = car.get("model").getAsString().toLowerCase(Locale.ROOT);
        App.carPlate = car.get("plate_number").getAsString();
        App.vehicleId = car.get("vehicle_id").getAsString();
        App.carType = type;
        App.carVin = car.get("vin").getAsString();
        // Launches TabsScreen directly with needControl and isOnline set, without going through
        // the car list.
        Intent intent = new Intent(host.app, TabsScreen.class).putExtra("needControl", true).putExtra("isOnline", true);
        return host.launch(TabsScreen.class, intent);
    }

    /** Waits for the hub's first readings, which reset the controls to the car's state. */
    private void live(TabsScreen tabs) {
        // getLastMessageId stays at -1 until a hub message has been handled; tests wait for it
        // before using the controls.
        host.until("the hub's first readings", () -> carTab(tabs).getLastMessageId() != -1);
    }

    private JsonObject state(int car) {
        // The per-car state object the fake server answers with; edits to it change what the app
        // reads next.
        return CommandRoutes.state(host.server.backend.cars.get(car));
    }

    private String vehicle(int car) {
        // The vehicle_id that keys the backend's maps, such as drivingEvents and track.
        return host.server.backend.cars.get(car).get("vehicle_id").getAsString();
    }

    /** The fixes the first car's unit sent. */
    private List<double[]> track() {
        // The list is the backend's own, so adding a fix to it changes what the server sends.
        return host.server.backend.track.get(host.server.backend.cars.get(0).get("vehicle_id").getAsString());
    }

    private static List<Fragment> pages(TabsScreen tabs) {
        // The pages in adapter order: 0 is the car tab, 2 the map, 3 diagnostics, 4 driving style.
        return ((TabsScreen.TabsPagerAdapter) tabs.getViewPager().getAdapter()).getFragments();
    }

    private static CarDetailsFragment carTab(TabsScreen tabs) {
        return (CarDetailsFragment) pages(tabs).get(0);
    }

    /** A finger on the view for the time given, then lifted. */
    private static void press(View view, Duration hold) {
        // Frames must be on the looper clock before the touch, or the spinner started by the hold
        // would not advance with idleFor.
        framesOnTheClock();
        // The down event is stamped at time 0; the up event carries the clock after the hold, e.g.
        // 2000 ms later for a two-second press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // idleFor runs every task due within the hold, including the button's long-press
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(hold);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Animation frames (the spinners that poll a command's state) follow the looper's clock. */
    private static void framesOnTheClock() {
        // A paused choreographer posts frames through the main looper, so they run only as its
        // clock is moved.
        ShadowChoreographer.setPaused(true);
    }

    /** Lets the app's clock run (its polls and countdowns) until the condition holds. */
    private void advanceUntil(String what, BooleanSupplier condition) {
        // Each check first moves the clock 200 ms, so a wait of two seconds takes about ten
        // checks.
        host.until(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    private static String label(View button) {
        // Every button view has its label in a buttonText child.
        return ((TextView) button.findViewById(R.id.buttonText)).getText().toString();
    }

    private static String text(TabsScreen tabs, int id) {
        // Looks the id up across the whole screen, without trimming.
        return ((TextView) tabs.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        // Searches only inside the given view and trims the text, since the driving-style values
        // are compared without padding.
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    private static int statFailed(TabsScreen tabs) {
        // Resolves the theme attribute to a colour for this screen's theme.
        return app.squadron.util.AppUtils.getThemeValue(tabs, R.attr.statFailed);
    }

    /** Whether a TextView on screen shows exactly this text. */
    private static boolean shown(TabsScreen tabs, String text) {
        // Starts the search at the window's decor view, so dialogs in other windows are not
        // searched.
        return shown(tabs.getWindow().getDecorView(), text);
    }

    private static boolean shown(View view, String text) {
        // isShown is false if the view or any ancestor is hidden, so text on a hidden page never
        // matches.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            // Depth-first: the first matching TextView ends the search.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shown(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
