/*
 * Robolectric tests of HistoryFragment inside TabsScreen, run against host.server, whose backend
 * data (cars, track, drivingEvents, tokens) a test seeds before opening the screen. Each test
 * opens the first car's history tab through open or launch, then acts as a user with back,
 * innerTab, pull and clicks. Before asserting, it waits on named conditions through host.until.
 * Network checks go through count and requested, which filter host.server.received by method and
 * by a regex over the whole path. day, gmt and bounds build the local days and the GMT strings
 * that those paths and bodies carry.
 */
package app.belvador.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.libraries.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.squadron.App;
import app.squadron.TestHost;
import app.squadron.isuzu.R;
import app.squadron.ui.TabsScreen;
import app.squadron.ui.history.ActivityRouteMap;
import app.squadron.ui.history.HistoryMapFragment;
import app.squadron.ui.history.adapter.HistoryPagerAdapter;

/** The history tab of a car: its days, driving score, fuel, route map and the demo day. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    @Rule public final TestHost host = new TestHost();
    /**
     * The vehicle id of the backend's first car, set in launch and used in the expected paths.
     */
    private String car;
    /**
     * The HistoryFragment that launch finds among TabsScreen's fragments.
     */
    private HistoryFragment history;

    @Test
    public void dayHistoryMovesByDayFetchesTheDayBeforeAheadAndReloadsOnPull() {
        open(false);
        // today's route shown (its refresh on) before moving: a day left while loading isn't kept
        host.until("today shown", () -> history.requireView().findViewById(R.id.swipe_refresh).isEnabled());
        back();
        View main = pages().getMainFragment().requireView();
        host.until("yesterday's summary", () -> text(main, R.id.mileage_text).equals("19 km"));
        // The colons in the day's bounds arrive URL-encoded, which bounds reproduces.
        assertTrue(requested("GET", "/car/" + car + "/location/history.*" + bounds(-1)));
        assertEquals("Yesterday", text(history.requireView(), R.id.date_text));
        // The three parts of the day add up to 1439 minutes (110 + 1289 + 40), the span from 00:00
        // to 23:59.
        assertEquals("1 h 50 min", text(main, R.id.route_time));
        assertEquals("21 h 29 min", text(main, R.id.stops_time));
        assertEquals("40 min", text(main, R.id.unknown_time));

        // The route page lists the day's parts, newest first.
        innerTab(1);
        RecyclerView rows = pages().getRouteFragment().requireView().findViewById(R.id.recycler_view);
        assertEquals(11, rows.getAdapter().getItemCount());
        // texts joins the row's non-empty TextView texts depth-first with single spaces, so one
        // string covers the distance, both places and both times.
        assertEquals("4 km Warehouse, 12 Port Road 14:00 Home, 1 Depot Street 14:30", texts(rows.getChildAt(1)));

        // The day before was fetched ahead: going back there asks nothing more.
        host.until("the day before fetched ahead", () -> count("GET", "/car/.*" + bounds(-2)) == 1);
        back();
        // Days before yesterday show as dd.MM.yyyy rather than as a word.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(day(-2).getTime()), text(history.requireView(), R.id.date_text));
        host.until("the day before shown", () -> text(main, R.id.mileage_text).equals("19 km"));
        // Still one request: the day was served from what was fetched ahead.
        assertEquals(1, count("GET", "/car/.*" + bounds(-2)));

        // Forward stops at today, which is cached.
        long today = count("GET", "/car/.*" + bounds(0));
        // Three forward taps from two days back give yesterday, then today, then no further step.
        history.requireView().findViewById(R.id.date_forward).performClick();
        history.requireView().findViewById(R.id.date_forward).performClick();
        history.requireView().findViewById(R.id.date_forward).performClick();
        assertEquals("Today", text(history.requireView(), R.id.date_text));
        // Today came from the cache, so its request count is unchanged.
        assertEquals(today, count("GET", "/car/.*" + bounds(0)));

        pull();
        // A pull asks for today exactly once more.
        host.until("today reloaded", () -> count("GET", "/car/.*" + bounds(0)) == today + 1);
    }

    @Test
    public void calendarPicksADayWithoutDataAndBackStopsAtTheActivationDay() {
        JsonObject seedCar = host.server.backend.cars.get(0);
        // The activation date is local midnight five days back, written without a zone.
        seedCar.addProperty("tcu_activation_date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(day(-5).getTime()));
        open(false);
        // Waits until the fragment knows a minimum date.
        host.until("the activation day", () -> history.getMinDate() != null);

        history.requireView().findViewById(R.id.calendar_icon).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker starts at the activation day's midnight and allows nothing after now.
        assertEquals(day(-5).getTimeInMillis(), dialog.getDatePicker().getMinDate());
        assertTrue(dialog.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        Calendar picked = day(-4);
        dialog.getDatePicker().updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        // Changing the date alone is expected to close the dialog, with no button pressed.
        assertFalse(dialog.isShowing());

        View root = history.requireView();
        host.until("no data for the picked day", () -> root.findViewById(R.id.no_data_title).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.update_button).getVisibility());
        // The empty day shows as no data on the history view, the main page and the route page
        // alike.
        assertEquals(View.VISIBLE, pages().getMainFragment().requireView().findViewById(R.id.no_data).getVisibility());
        innerTab(1);
        assertEquals(View.VISIBLE, pages().getRouteFragment().requireView().findViewById(R.id.no_data).getVisibility());

        // An empty day is asked again by the update button.
        root.findViewById(R.id.update_button).performClick();
        // Two requests for that day: the first load and the one from the update button.
        host.until("the day asked again", () -> count("GET", "/car/.*" + bounds(-4)) == 2);

        // Two steps back from day -4 give day -5 and then stay there, as no day before activation
        // is asked for.
        back();
        back();
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(day(-5).getTime()), text(root, R.id.date_text));
        assertFalse(requested("GET", "/car/.*" + bounds(-6)));
    }

    @Test
    public void todaysScoreIsPolledUntilCompletedAndAPastDayScoreIsKeptWithinZeroToHundred() {
        long now = System.currentTimeMillis();
        List<long[]> events = new ArrayList<>();
        events.add(new long[]{now, 3});
        // The two events stamped now belong to today.
        events.add(new long[]{now, 5});
        // 25 events at 01:00 yesterday, put at the front so the list stays in time order.
        for (int i = 0; i < 25; i++) events.add(0, new long[]{day(-1).getTimeInMillis() + 3600_000, 1});
        host.server.backend.drivingEvents.put(host.server.backend.cars.get(0).get("vehicle_id").getAsString(), events);
        open(false);
        innerTab(2);
        View style = pages().getBelvaDorFragment().requireView();
        host.until("today's score", () -> text(style, R.id.text).equals("93"));
        RecordedRequest created = host.server.last("POST", "/api/v1/driving-style/vehicles/" + car + "/report");
        // The report covers today's local 00:00:00 to 23:59:59 in GMT, with an interval of 1440
        // minutes, one whole day.
        assertEquals("{\"from\":\"" + gmt(0, 0, 0, 0) + "\",\"to\":\"" + gmt(0, 23, 59, 59) + "\",\"interval\":1440}", created.getBody().readUtf8());
        // The first answer is still in progress, so the report was asked again.
        assertEquals(2, count("GET", "/api/v1/driving-style/reports/.*"));
        assertEquals("0 0 1 0 1", text(style, R.id.starts_value) + " " + text(style, R.id.speeding_value) + " "
                + text(style, R.id.stops_value) + " " + text(style, R.id.turns_value) + " " + text(style, R.id.obstacle_value));
        // A non-zero count (stops, 1) is drawn red, and a zero count (starts, 0) green.
        assertEquals(style.getContext().getColor(R.color.SOLLERS_red), ((TextView) style.findViewById(R.id.stops_value)).getCurrentTextColor());
        assertEquals(style.getContext().getColor(R.color.SOLLERS_green), ((TextView) style.findViewById(R.id.starts_value)).getCurrentTextColor());
        // The main page shows the same score as the driving-style page.
        assertEquals("93", text(pages().getMainFragment().requireView(), R.id.text));

        back();
        host.until("yesterday's score", () -> text(style, R.id.text).equals("0"));
        // Yesterday's report is a GET by date; the regex escapes '?' so it is matched literally.
        assertTrue(requested("GET", "/api/v1/driving-style/vehicles/" + car + "/reports/daily\\?date=" + new SimpleDateFormat("yyyy-MM-dd").format(day(-1).getTime())));
        // Yesterday's 25 events appear as 25 starts.
        assertEquals("25", text(style, R.id.starts_value));

        // Today's score is kept: coming back asks no new report.
        history.requireView().findViewById(R.id.date_forward).performClick();
        assertEquals("93", text(style, R.id.text));
        // Only today's report was created by POST, while yesterday's came from the GET above.
        assertEquals(1, count("POST", "/api/v1/driving-style/.*"));
    }

    @Test
    public void fuelOfAPastDayFromItsIntervalsAndNoneYetToday() {
        // y is yesterday's local midnight and m one minute in milliseconds.
        long y = day(-1).getTimeInMillis(), m = 60_000;
        List<double[]> track = new ArrayList<>();
        // Rows are time, latitude, longitude, then the distance and fuel figures that the comment
        // below works from. Yesterday's rows run from 08:00 to 08:40, one every 10 minutes.
        track.add(new double[]{y + 480 * m, 59.932, 30.42, 1000, 50});
        track.add(new double[]{y + 490 * m, 59.94, 30.39, 1050, 40});
        track.add(new double[]{y + 500 * m, 59.96, 30.30, 1100, 30});
        track.add(new double[]{y + 510 * m, 59.96, 30.30, 1100, 70});
        track.add(new double[]{y + 520 * m, 59.95, 30.36, 1150, 60});
        // This is today's only point, so today has no consumption to show.
        track.add(new double[]{System.currentTimeMillis(), 59.95, 30.36, 1150, 60});
        host.server.backend.track.put(host.server.backend.cars.get(0).get("vehicle_id").getAsString(), track);
        open(false);
        View main = pages().getMainFragment().requireView();
        host.until("no consumption today", () -> main.findViewById(R.id.no_consumption_today).getVisibility() == View.VISIBLE);
        // Today makes no fuel-interval request at all.
        assertFalse(requested("POST", "/Reports/fuel/intervals"));

        back();
        host.until("yesterday's fuel", () -> text(main, R.id.consumption_value).equals("30 l"));
        // 40 l filled up, 10 l more at the end than at the start: 30 l over 150 km.
        assertEquals("20.0 l", text(main, R.id.avg_consumption_value));
        assertEquals("150 km", text(main, R.id.mileage_text));
        // 1439 is the number of whole minutes from 00:00:00 to 23:59:59.
        assertEquals("{\"vehicleList\":[\"" + car + "\"],\"from\":\"" + gmt(-1, 0, 0, 0) + "\",\"to\":\""
                + gmt(-1, 23, 59, 59) + "\",\"interval\":1439}", host.server.last("POST", "/Reports/fuel/intervals").getBody().readUtf8());
    }

    @Test
    public void routeMapShowsTheDayAndOpensFullScreenWithTheSameRoute() throws Exception {
        long now = System.currentTimeMillis();
        List<double[]> track = new ArrayList<>();
        // Three points one second apart, ending now, all on today.
        track.add(new double[]{now - 2000, 59.932, 30.42, 1000, 50});
        track.add(new double[]{now - 1000, 59.94, 30.39, 1002, 50});
        track.add(new double[]{now, 59.95, 30.36, 1004, 50});
        host.server.backend.track.put(host.server.backend.cars.get(0).get("vehicle_id").getAsString(), track);
        open(false);
        // The car's position comes with its state; a pull redraws the route up to it.
        host.until("the car's state", () -> history.getMinDate() != null);
        pull();
        // Waits for today's second request and for the loading views to hide, so the map holds the
        // redrawn route.
        host.until("today reloaded", () -> count("GET", "/car/.*" + bounds(0)) == 2
                && history.requireView().findViewById(R.id.loading_group).getVisibility() == View.GONE);
        HistoryMapFragment map = (HistoryMapFragment) history.getChildFragmentManager().findFragmentById(R.id.map_view);
        assertRoute(map);

        // A tap on the small map opens ActivityRouteMap, titled like the day shown.
        map.getMap().performMapClick(new LatLng(59.94, 30.39));
        Intent intent = host.nextStartedIntent();
        assertEquals(ActivityRouteMap.class.getName(), intent.getComponent().getClassName());
        assertEquals("Today", intent.getStringExtra("arg_title"));
        ActivityRouteMap full = host.launch(ActivityRouteMap.class, intent);
        HistoryMapFragment fullMap = (HistoryMapFragment) full.getSupportFragmentManager().findFragmentById(R.id.map_view);
        // Waits until the full-screen map exists before checking it.
        host.until("the full map ready", () -> fullMap.getMap() != null);
        assertRoute(fullMap);
    }

    private static void assertRoute(HistoryMapFragment map) {
        // The parking marker is at the first track point and the car marker at the last.
        assertEquals(new LatLng(59.932, 30.42), map.getParkingMarker().getPosition());
        assertTrue(map.getParkingMarker().isVisible());
        assertEquals(new LatLng(59.95, 30.36), map.getCarMarker().getPosition());
        assertFalse(map.getMarkerB().isVisible());
        assertEquals(1, map.getRoutePolylines().size());
        // Four points: the three of the track, then the car's position added at the end, which
        // here equals the last point.
        assertEquals("[lat/lng: (59.932,30.42), lat/lng: (59.94,30.39), lat/lng: (59.95,30.36), lat/lng: (59.95,30.36)]",
                map.getRoutePolylines().get(0).getPoints().toString());
    }

    @Test
    public void aServerErrorShowsNoData() {
        host.signIn();
        // Signed in, then the backend forgets every token, so the screen's requests are refused.
        host.server.backend.tokens.clear();
        launch();
        View root = history.requireView();
        host.until("no data", () -> root.findViewById(R.id.no_data_title).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.update_button).performClick();
        // The update button's retry reports the error as a toast.
        host.until("the error told", () -> ShadowToast.showedToast("Server side error"));
        host.until("no score", () -> text(pages().getMainFragment().requireView(), R.id.text).equals("History driving style no data"));
    }

    @Test
    public void demoModeShowsTheDemoDayFromTheAssets() {
        open(true);
        back();
        View main = pages().getMainFragment().requireView();
        assertEquals("29 km", text(main, R.id.mileage_text));
        assertEquals("1 h 20 min", text(main, R.id.route_time));
        assertEquals("1 l", text(main, R.id.consumption_value));
        assertEquals("17.5 l", text(main, R.id.avg_consumption_value));
        assertEquals("100", text(main, R.id.text));
        innerTab(1);
        assertEquals(5, ((RecyclerView) pages().getRouteFragment().requireView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The demo has two days.
        back();
        // Back from the older demo day stays on it.
        assertEquals("Yesterday", text(history.requireView(), R.id.date_text));
        // Demo mode makes no car request.
        assertFalse(requested("GET", "/car/.*"));
    }

    /** Opens the first car's tabs as a tap in the car list does, and there the history tab. */
    private void open(boolean demo) {
        // Set before launching, so the mode is in place when the screen is created.
        App.demoMode = demo;
        if (!demo) host.signIn();
        launch();
    }

    private void launch() {
        car = host.server.backend.cars.get(0).get("vehicle_id").getAsString();
        // The car is chosen through App.vehicleId before the tabs launch.
        App.vehicleId = car;
        TabsScreen screen = host.launch(TabsScreen.class);
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (fragment instanceof HistoryFragment) history = (HistoryFragment) fragment;
        // isMenuVisible serves as the sign that the history tab is the one shown.
        host.until("the history tab", () -> history.isMenuVisible());
    }

    private HistoryPagerAdapter pages() {
        return HistoryFragment.Companion.getPagerAdapter(history);
    }

    private void back() {
        history.requireView().findViewById(R.id.date_back).performClick();
        // An always-true condition: the step waits only for what host.until does before its first
        // check.
        host.until("idle", () -> true);
    }

    private void innerTab(int position) {
        ((TabLayout) history.requireView().findViewById(R.id.tab_layout)).getTabAt(position).select();
        host.until("idle", () -> true);
    }

    /** A finger pulls the history down. */
    private void pull() {
        SwipeRefreshLayout layout = history.requireView().findViewById(R.id.swipe_refresh);
        // Only an enabled layout that is not already refreshing takes the gesture.
        host.until("refresh ready", () -> layout.isEnabled() && !layout.isRefreshing());
        long t = SystemClock.uptimeMillis();
        // Down at y 10, move to 200, up at 400, all at x 100 and time t: a 390 px drag downward.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 400}})
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
    }

    /** Local midnight, days from today. */
    private static Calendar day(int days) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The fields are zeroed first, so adding days keeps local midnight and rolls over months
        // and years.
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /** The API's form of a local time, days from today: GMT, "yyyy-MM-dd'T'HH:mm:ss". */
    private static String gmt(int days, int hour, int minute, int second) {
        Calendar time = day(days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, second);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Local wall time is printed in GMT: in a zone at GMT+3, gmt(0, 0, 0, 0) gives the
        // previous day at 21:00:00.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(time.getTime());
    }

    /** A history request's query for the day, days from today. */
    private static String bounds(int days) {
        // Colons appear as %3A in the recorded path; for example, T21:00:00 becomes T21%3A00%3A00.
        return ("dateFrom=" + gmt(days, 0, 0, 0) + "&dateTo=" + gmt(days, 23, 59, 59)).replace(":", "%3A");
    }

    private boolean requested(String method, String pathRegex) {
        return count(method, pathRegex) > 0;
    }

    private long count(String method, String pathRegex) {
        // String.matches needs the whole path to match, so patterns carry .* wherever a part is
        // left open.
        return host.server.received.stream().filter(r -> r.getMethod().equals(method) && r.getPath().matches(pathRegex)).count();
    }

    private static String text(View root, int id) {
        // Runs of spaces and non-breaking spaces become one space and the ends are trimmed, so a
        // non-breaking space in "19 km" compares as a plain one.
        return ((TextView) root.findViewById(id)).getText().toString().replaceAll("[\\s\u00a0]+", " ").trim();
    }

    /** The texts of a view's TextViews, in order. */
    private static String texts(View view) {
        // A TextView gives its text even when it is empty; the parent then skips empty texts, and
        // any other view gives an empty string.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Texts are joined with single spaces, with none before the first.
            if (!text.isEmpty()) all.append(all.length() > 0 ? " " : "").append(text);
        }
        return all.toString();
    }
}
