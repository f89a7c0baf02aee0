/*
 * Robolectric tests of the car list screen. They run against TestHost, which signs in, hosts a
 * mock server whose backend holds cars and their states, and waits for conditions or returns the
 * next started intent. Each test sets up backend data before the screen asks for it, waits for the
 * recycler to fill, then reads rows through rows() and text(). A list of two cars of the app's
 * brand has four rows: a leading row at index 0, the two cars newest first, and the add-new row
 * last. Requests to the car-state route are counted from the server's log to show when a refresh
 * reached the server.
 */
package app.squadron.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.database.DatabaseSaveHelper;
import app.squadron.App;
import app.squadron.TestHost;
import app.squadron.api.BusEvent;
import app.squadron.isuzu.R;
import app.squadron.ui.polls.PollsScreen;
import server.CommandRoutes;

@RunWith(RobolectricTestRunner.class)
public class CarListScreenTest {

    @Rule
    public final TestHost host = new TestHost();

    /**
     * Returns only the children the recycler currently holds, in child order, so indices are
     * screen positions, not data positions.
     */
    static List<View> rows(CarListScreen screen) {
        ViewGroup list = screen.findViewById(R.id.recycleView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /**
     * The cast is unchecked, so the id must name a TextView inside the row; otherwise the test
     * fails with an exception rather than an assertion.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts every logged request whose path starts with the car-state route; the log covers the
     * whole test, so callers compare before and after values.
     */
    private int carRequests() {
        int count = 0;
        for (okhttp3.mockwebserver.RecordedRequest request : host.server.received)
            if (request.getPath().startsWith("/cars/states")) count++;
        return count;
    }

    /**
     * Two backend cars plus the leading and add-new rows give four rows; the car of another brand
     * added below must not add a fifth.
     */
    @Test
    public void listsTheUsersCarsNewestFirstWithReadingsAndTappingOneOpensItsTabs() {
        host.signIn();
        JsonObject older = host.server.backend.cars.get(0);
        // Car 1 is the newer car and lands in row 1, where this offline flag shows as the offline
        // label.
        CommandRoutes.state(host.server.backend.cars.get(1)).addProperty("is_online", false);
        JsonObject state = CommandRoutes.state(older);
        state.addProperty("is_online", true);
        state.addProperty("is_moving", true);
        // The expected texts follow from these values: fuel 45 gives "45 l", 12.6 gives "12.6 V",
        // and 90.0 gives "90 °C" with no decimal.
        state.addProperty("last_fuel_level", 45);
        state.addProperty("battery_voltage", 12.6);
        state.addProperty("nominal_battery_voltage", 12);
        state.addProperty("engine_coolant_temperature", 90.0);
        // Not a car of this app's brand: left out.
        host.server.backend.addCar("MAZDA", "CX-5", "JM1KE4W0000000001", "C003CC77", "2023-01-01T00:00:00");

        CarListScreen screen = host.launch(CarListScreen.class);
        // Waits, because the rows appear only after the server answers.
        host.until("the cars", () -> rows(screen).size() == 4);
        List<View> rows = rows(screen);
        assertEquals("B 002 BB 77", text(rows.get(1), R.id.carNumber));
        assertEquals("ISUZU ELF", text(rows.get(1), R.id.carName));
        assertEquals(screen.getString(R.string.dashboard_offline), text(rows.get(1), R.id.onlineStatusText));
        assertEquals("A 001 AA 77", text(rows.get(2), R.id.carNumber));
        assertEquals(screen.getString(R.string.dashboard_route), text(rows.get(2), R.id.onlineStatusText));
        assertEquals("45 l", text(rows.get(2), R.id.fuelItemStat));
        assertEquals("12.6 V", text(rows.get(2), R.id.voltageItemStat));
        assertEquals("90 °C", text(rows.get(2), R.id.tempItemStat));
        assertEquals(screen.getString(R.string.dashboard_add_new), text(rows.get(3), R.id.carName));
        // The same rows, in the same order, are in the cache.
        DatabaseSaveHelper cache = new DatabaseSaveHelper(host.app, "car_list");
        // Index 1 of the cached items holds the older car's VIN, the same car the list shows in
        // row 2.
        assertEquals("JAANLR85EH7100001", cache.loadCarItems().get(1).vehicleVIN);
        // Closes the helper, which was opened only for this check.
        cache.close();

        // The click goes to the row's linearLayout child, not to the row view itself.
        rows.get(2).findViewById(R.id.linearLayout).performClick();
        // The moving car sends its route flag and its 45 litres as extras, and its id, VIN, plate
        // and name are copied into App's static fields.
        Intent tabs = host.nextStartedIntent();
        assertEquals(TabsScreen.class.getName(), tabs.getComponent().getClassName());
        assertTrue(tabs.getBooleanExtra("isOnRoute", false));
        // A delta of 0 is enough because 45 is exact as a double.
        assertEquals(45.0, tabs.getDoubleExtra("carLitres", 0), 0);
        assertEquals(older.get("vehicle_id").getAsString(), App.vehicleId);
        assertEquals("JAANLR85EH7100001", App.carVin);
        assertEquals("A 001 AA 77", App.carPlate);
        assertEquals("ISUZU ELF", App.carName);
    }

    /**
     * Runs in stages, each adding one newer car to the backend: cached rows on create, then a
     * refresh on resume (5 rows), on pull (6), on the ten-second timer (7) and on bus event 679
     * (8).
     */
    @Test
    public void showsTheCacheFirstThenRefreshesOnResumePullTimerAndEvent679() {
        host.signIn();
        // The first screen runs a full load so that the cache holds four rows; it is destroyed so
        // that only the second screen asks afterwards.
        ActivityController<CarListScreen> first = Robolectric.buildActivity(CarListScreen.class).setup();
        host.until("the cars", () -> rows(first.get()).size() == 4);
        first.pause().stop().destroy();

        host.server.backend.addCar("ISUZU", "D-MAX", "JAANLR85EH7100011", "E011EE77", "2024-01-01T00:00:00");
        // Only create() runs, so the four rows seen next can only come from the cache.
        ActivityController<CarListScreen> second = Robolectric.buildActivity(CarListScreen.class).create();
        CarListScreen screen = second.get();
        assertEquals("the cached cars before any answer", 4, rows(screen).size());
        second.start().resume();
        host.until("the new car", () -> rows(screen).size() == 5);
        // The newest car always takes row 1, just under the leading row.
        assertEquals("E 011 EE 77", text(rows(screen).get(1), R.id.carNumber));

        host.server.backend.addCar("ISUZU", "D-MAX", "JAANLR85EH7100012", "E012EE77", "2024-01-02T00:00:00");
        TestHost.pull(screen.findViewById(R.id.swipeRefreshLayout));
        host.until("the car after the pull", () -> rows(screen).size() == 6);

        host.server.backend.addCar("ISUZU", "D-MAX", "JAANLR85EH7100013", "E013EE77", "2024-01-03T00:00:00");
        int before = carRequests();
        // Idling the main looper ten seconds fires the screen's timer, and the count check shows
        // that exactly one state request went out in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        host.until("the car after ten seconds", () -> rows(screen).size() == 7);
        assertEquals(before + 1, carRequests());

        host.server.backend.addCar("ISUZU", "D-MAX", "JAANLR85EH7100014", "E014EE77", "2024-01-04T00:00:00");
        EventBus.getDefault().post(new BusEvent(679));
        host.until("the car after event 679", () -> rows(screen).size() == 8);
        second.pause().stop().destroy();
    }

    @Test
    public void anExpiredSignInAsksForThePin() {
        host.signIn();
        host.server.backend.tokens.clear();
        host.launch(CarListScreen.class);
        Intent auth = host.nextStartedIntent();
        assertEquals(AuthScreen.class.getName(), auth.getComponent().getClassName());
        assertTrue(auth.getBooleanExtra("needPin", false));
        assertTrue((auth.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aReadingThatDoesNotParseShowsTheEmptyState() {
        host.signIn();
        JsonObject option = new JsonObject();
        option.addProperty("jsonVarName", "fuel_rate");
        option.addProperty("attrValue", "n/a");
        host.server.backend.cars.get(0).getAsJsonArray("options").add(option);
        ActivityController<CarListScreen> controller = Robolectric.buildActivity(CarListScreen.class).setup();
        CarListScreen screen = controller.get();
        // getNoDataBlock stays null until the empty state is built.
        host.until("the empty state", () -> screen.getNoDataBlock() != null);
        assertEquals(0, rows(screen).size());
        assertEquals(screen.getString(R.string.no_cars), ((TextView) screen.getNoDataBlock().findViewById(R.id.header)).getText().toString());

        // Back on the screen while a VIN is awaited, then a background refresh once the data parses.
        App.note = "JAANLR85EH7100001";
        App.startTime = System.currentTimeMillis();
        controller.pause().resume();
        // Waits for both the spinner and the in-flight flag to clear before the backend is
        // changed, so the reload below starts from an idle screen.
        host.until("the answer", () -> !screen.swipeRefreshLayout.isRefreshing() && !screen.getRequestInProgress());
        host.server.backend.cars.get(0).getAsJsonArray("options").remove(option);
        EventBus.getDefault().post(new BusEvent(679));
        // Once the bad option is removed, event 679 alone restores all four rows.
        host.until("the cars", () -> rows(screen).size() == 4);
        controller.pause().stop().destroy();
    }

    @Test
    public void thePollRowOpensThePollsAndIsNotOfferedAgain() {
        host.signIn();
        // With POLLS_SHOWN_VERSION removed, a poll row appears at index 1 and the list grows to
        // five rows.
        host.settings().storage.removeKey("POLLS_SHOWN_VERSION");
        CarListScreen screen = host.launch(CarListScreen.class);
        host.until("the cars", () -> rows(screen).size() == 5);
        assertNotNull(rows(screen).get(1).findViewById(R.id.pollsContainer));

        // Closing the poll row still opens PollsScreen, marked as rejected, and the row leaves the
        // list at once.
        rows(screen).get(1).findViewById(R.id.pollsCloseButton).performClick();
        Intent polls = host.nextStartedIntent();
        assertEquals(PollsScreen.class.getName(), polls.getComponent().getClassName());
        assertTrue(polls.getBooleanExtra("is_rejected", false));
        assertEquals(4, rows(screen).size());
        // The refresh timer's first tick may have asked again; a reload waits for that answer.
        host.until("the loads answered", () -> !screen.getRequestInProgress() && !screen.swipeRefreshLayout.isRefreshing());
        int before = carRequests();
        EventBus.getDefault().post(new BusEvent(679));
        // Waits for a new state request and its answer; the count of four then shows that the
        // reload did not bring the poll row back.
        host.until("the reload", () -> carRequests() > before && !screen.getRequestInProgress());
        assertEquals(4, rows(screen).size());
    }

    @Test
    public void demoModeListsTheDemoCarsUnderABannerThatLeadsBackToSignIn() {
        App.demoMode = true;
        CarListScreen screen = host.launch(CarListScreen.class);
        List<View> rows = rows(screen);
        assertTrue(rows.size() > 1);
        // Only the leading row holds the demo banner view; row 1 has none at all, so findViewById
        // returns null.
        assertNull(rows.get(1).findViewById(R.id.demoMode));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.demoMode).getVisibility());
        assertEquals(0, carRequests());

        // Leaving the demo opens sign-in without the PIN flag.
        rows.get(0).findViewById(R.id.exitDemo).performClick();
        Intent auth = host.nextStartedIntent();
        assertEquals(AuthScreen.class.getName(), auth.getComponent().getClassName());
        assertFalse(auth.getBooleanExtra("needPin", false));
    }
}
