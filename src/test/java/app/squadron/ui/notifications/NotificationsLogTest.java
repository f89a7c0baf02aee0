/*
 * Checks the notifications tab against a fake backend that holds 25 alerts and a matching GPS
 * track for one car. The log should page through the alerts and group them under day headers, and
 * tapping an alert should open a details screen that draws that day's route on a map. The filter
 * screen should store the chosen alert type, narrow the log once the log resumes, and show the
 * stored choice when reopened. Each test opens the log through the More screen's bottom navigation
 * and waits for all 27 rows before acting.
 */
package app.squadron.ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.Polyline;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.squadron.TestHost;
import app.squadron.isuzu.R;
import app.squadron.ui.ScreenMore;
import app.squadron.ui.notifications.entities.NotificationsLogListItem.NotificationsLogListItemAlert;
import app.squadron.ui.notifications.entities.NotificationsLogListItem.NotificationsLogListItemDate;
import server.AlertRoutes;

/** The notifications tab: the alerts log, its filter and an alert's details with its day's route. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsLogTest {

    @Rule
    public final TestHost host = new TestHost();

    /**
     * Both tests rely on the fake backend holding exactly these 25 alerts, so alerts left from
     * other seeding are cleared first.
     */
    @Before
    public void alerts() throws Exception {
        host.signIn();
        host.server.backend.alerts.clear();
        JsonObject car = host.server.backend.cars.get(1);
        // The car drove through the places of its alerts, which its unit sent as fixes.
        List<double[]> fixes = new ArrayList<>();
        // The fix times are the alert instants as epoch milliseconds, read as GMT, so each fix
        // lands at the same moment and place as its alert.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (int i = 0; i < 25; i++) {
            // The first ten alerts fall on day 1 and the other fifteen on day 2, with the minute
            // equal to i. For example, i = 3 gives day 1 at 12:03 and i = 12 gives day 2 at 12:12.
            String date = String.format("2024-03-%02dT12:%02d:00", i < 10 ? 1 : 2, i);
            // Every fifth alert (i = 0, 5, 10, 15, 20) is type 9, "Lost signal", and the rest are
            // type 4, "Speeding". This gives five lost-signal alerts, two on day 1 and three on
            // day 2, which the filter test counts on.
            host.server.backend.alerts.add(AlertRoutes.alert(car, i % 5 == 0 ? 9 : 4, i % 5 == 0 ? "Lost signal" : "Speeding",
                    "Alert " + i, date, 55.70 + i * 0.001, 37.60));
            // Each fix repeats its alert's time, latitude and longitude, so the day-1 route holds
            // exactly the ten fixes of alerts 0 to 9.
            fixes.add(new double[]{gmt.parse(date).getTime(), 55.70 + i * 0.001, 37.60, 1000 + i * 0.1, 50});
        }
        // The track is keyed by the car's vehicle_id, which the details screen's location-history
        // request must name.
        host.server.backend.track.put(car.get("vehicle_id").getAsString(), fixes);
    }

    /** The bottom navigation's notifications tab, from the More screen. */
    private ActivityController<NotificationsLogScreen> openLog() {
        ScreenMore more = host.launch(ScreenMore.class);
        // The bottom navigation view's first child holds the tab items, and index 2 is the
        // notifications tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) more.findViewById(R.id.bottomNavigationView)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        // The log screen is built from the intent that the tab click started, so it receives the
        // same extras the app would pass.
        return Robolectric.buildActivity(NotificationsLogScreen.class, host.nextStartedIntent()).setup();
    }

    @Test
    public void theLogPagesTheAlertsUnderDayHeadersAndAnAlertOpensItsDaysRoute() throws Exception {
        NotificationsLogScreen log = openLog().get();
        // 27 rows means 25 alerts plus two day headers, which only happens once both pages have
        // loaded.
        host.until("every page", () -> log.adapter.getItems().size() == 27);
        assertNotNull(host.server.last("GET", "/api/v1/alerts/history"));
        // With 20 alerts per page, the second request skips the first 20 and brings the last 5.
        assertTrue(host.server.received.stream().anyMatch(r -> r.getPath().endsWith("history?skip=20&take=20")));
        // The newest day comes first: its header is row 0, its 15 alerts fill rows 1 to 15, and
        // the older day's header sits at row 16.
        assertEquals(new NotificationsLogListItemDate("2 March"), log.adapter.getItems().get(0));
        assertEquals(new NotificationsLogListItemDate("1 March"), log.adapter.getItems().get(16));
        RecyclerView list = log.findViewById(R.id.notifications_list);
        // Within a day the newest alert comes first, so row 17 is alert 9, the last one of day 1.
        // Since 9 % 5 is not 0, it is a Speeding alert.
        assertEquals("B002BB77", ((TextView) list.getChildAt(17).findViewById(R.id.plate_number)).getText().toString());
        assertEquals("Alert 9", ((TextView) list.getChildAt(17).findViewById(R.id.body_text)).getText().toString());

        list.getChildAt(17).performClick();
        Activity details = host.next();
        NotificationsLogListItemAlert alert = (NotificationsLogListItemAlert) log.adapter.getItems().get(17);
        assertEquals("Speeding", ((TextView) details.findViewById(R.id.notification_title)).getText().toString());
        assertEquals(alert.getDate(), ((TextView) details.findViewById(R.id.notification_time)).getText().toString());
        SupportMapFragment mapFragment = (SupportMapFragment) ((NotificationsLogDetailsScreen) details).getSupportFragmentManager().findFragmentById(R.id.map_view);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        // The map arrives asynchronously and the route is drawn after the history request returns,
        // so the test waits for a single visible polyline.
        host.until("the day's route", () -> map[0] != null && map[0].getPolylines().size() == 1 && map[0].getPolylines().get(0).isVisible());
        Polyline route = map[0].getPolylines().get(0);
        // Only day 1's fixes make the route: the ten fixes of alerts 0 to 9.
        assertEquals(10, route.getPoints().size());
        // The first point is alert 9's fix, at 55.70 + 9 × 0.001 = 55.709, so the route starts
        // from the newest fix of the day.
        assertEquals(55.709, route.getPoints().get(0).latitude, 1e-9);
        assertEquals(alert.getLatitude(), map[0].getCameraPosition().target.latitude, 1e-9);
        RecordedRequest history = host.server.last("GET", "/car/veh-102/location/history");
        // Only the start of dateFrom is checked, so the test holds whatever time of day or time
        // zone the screen uses.
        assertTrue(history.getRequestUrl().queryParameter("dateFrom").startsWith("2024-03-0"));

        // Turned, the screen draws the route again on its new map.
        NotificationsLogDetailsScreen turned = Robolectric.buildActivity(NotificationsLogDetailsScreen.class, details.getIntent())
                .setup().recreate().get();
        ((SupportMapFragment) turned.getSupportFragmentManager().findFragmentById(R.id.map_view)).getMapAsync(m -> map[0] = m);
        // The map variable now points at the recreated screen's map, so a polyline there proves
        // the route was drawn again rather than kept from before.
        host.until("the route redrawn", () -> map[0].getPolylines().size() == 1 && map[0].getPolylines().get(0).isVisible());
    }

    @Test
    public void theFilterKeepsTheCheckedTypesAndNarrowsTheLog() {
        ActivityController<NotificationsLogScreen> controller = openLog();
        NotificationsLogScreen log = controller.get();
        host.until("the log", () -> log.adapter.getItems().size() == 27);

        log.findViewById(R.id.filter_button).performClick();
        NotificationsLogFilterScreen filter = (NotificationsLogFilterScreen) host.launch(NotificationsLogFilterScreen.class, host.nextStartedIntent());
        ListView types = filter.findViewById(R.id.notification_types_list);
        assertEquals("Lost signal", ((TextView) types.getChildAt(1).findViewById(R.id.title)).getText().toString());
        types.getChildAt(1).performClick();
        // Checking the row stores the filter at once, as JSON holding the type id "9", before Done
        // is pressed.
        assertTrue(host.settings().storage.getString("NOTIFICATIONS_FILTER").contains("\"id\":\"9\""));
        filter.findViewById(R.id.done_button).performClick();
        assertTrue(filter.isFinishing());

        // The log reads the stored filter again only on resume, so the controller pauses and
        // resumes it to trigger a filtered reload.
        controller.pause().resume();
        // 7 rows are the five lost-signal alerts plus the two day headers, since both days keep at
        // least one of them.
        host.until("the lost signal alerts", () -> log.adapter.getItems().size() == 7);
        assertTrue(host.server.last("GET", "/api/v1/alerts/history").getPath().endsWith("event_types=9"));
        assertTrue(log.adapter.getItems().stream().allMatch(item ->
                item instanceof NotificationsLogListItemDate || ((NotificationsLogListItemAlert) item).getTitle().equals("Lost signal")));

        NotificationsLogFilterScreen again = host.launch(NotificationsLogFilterScreen.class);
        ListView restored = again.findViewById(R.id.notification_types_list);
        // The stored filter shows on reopening: the checked type has the check icon, and the
        // unchecked row 0 has the minus icon.
        assertEquals(R.drawable.ic_check_circle_22dp, drawableOf(restored, 1));
        assertEquals(R.drawable.ic_minus_circle_22dp, drawableOf(restored, 0));
    }

    private static int drawableOf(ListView list, int row) {
        TextView title = list.getChildAt(row).findViewById(R.id.title);
        // Reads the resource id of the title's left compound drawable, which is the row's check or
        // minus icon.
        return org.robolectric.Shadows.shadowOf(title.getCompoundDrawables()[0]).getCreatedFromResId();
    }
}
