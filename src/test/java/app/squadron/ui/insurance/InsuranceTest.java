/*
 * Robolectric tests of More → Insurance: the car list, then for each car an OSAGO tab and a CASCO
 * tab, both InsuranceFragment instances whose rows are held in items. Records live in the server's
 * InsuranceRoutes, keyed by "osago/" plus the vehicle id. The first test edits a number and an end
 * date through dialogs, saves from the toolbar and reads the stored record back. Shown dates
 * depend on the default time zone, so that test sets one, and the @After hook puts back the zone
 * captured when the test object was built.
 */
package app.squadron.ui.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.squadron.TestHost;
import app.squadron.handlers.InsuranceFragment;
import app.squadron.handlers.OsagoFragment;
import app.squadron.isuzu.R;
import app.squadron.ui.ScreenInsurance;
import app.squadron.ui.ScreenInsuranceCarsList;
import app.squadron.ui.ScreenMore;
import app.squadron.ui.subscriptions.SubscriptionsTest;
import server.InsuranceRoutes;

/** More → Insurance → a car: its OSAGO and CASCO records, edited and saved. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {

    @Rule
    public final TestHost host = new TestHost();

    /**
     * Captured when the instance is created, before any test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** A tap on the list's row, as TouchProfileAdapter's gesture detector sees it. */
    private static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        // Touches one pixel inside the row's top-left corner, so the event lands on that row
        // whatever its size. The up follows 50 ms after the down, well under a long press, and the
        // main looper is idled so the tap is handled.
        float x = child.getLeft() + 1, y = child.getTop() + 1;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(InsuranceFragment tab, int row) {
        return tab.items.get(row).title;
    }

    /** More → Insurance → the first car's insurance screen (the server's cars changed before the tap). */
    private ScreenInsurance open(Runnable beforeTap) throws Exception {
        host.signIn();
        ScreenMore more = host.launch(ScreenMore.class);
        SubscriptionsTest.clickMenu(more, "Insurance");
        ScreenInsuranceCarsList list = (ScreenInsuranceCarsList) host.next();
        RecyclerView cars = list.findViewById(R.id.recycleView);
        host.until("the cars", () -> cars.getVisibility() == View.VISIBLE && cars.getChildCount() == 2);
        beforeTap.run();
        tap(cars, 0);
        return (ScreenInsurance) host.next();
    }

    /**
     * Classes are compared exactly, so InsuranceFragment.class matches only a fragment of exactly
     * that class and never the OsagoFragment tab.
     */
    private static InsuranceFragment tab(ScreenInsurance screen, Class<?> type) {
        for (androidx.fragment.app.Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (fragment.getClass() == type) return (InsuranceFragment) fragment;
        throw new AssertionError("no tab " + type);
    }

    @Test
    public void theOsagoNumberAndDatesAreEditedAndSaved() throws Exception {
        // In Moscow, where local midnight is 21:00 GMT of the day before.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        String car = host.server.backend.cars.get(0).get("vehicle_id").getAsString();
        JsonObject record = new JsonObject();
        record.addProperty("number", "XXX 0123456789");
        // Each stored time is one Moscow midnight, so the rows below read 05 March 2025 and 04
        // March 2026.
        record.addProperty("startDate", "2025-03-04T21:00:00");
        record.addProperty("endDate", "2026-03-03T21:00:00");
        InsuranceRoutes.of(host.server).records.put("osago/" + car, record);

        ScreenInsurance screen = open(() -> { });
        InsuranceFragment osago = tab(screen, OsagoFragment.class), casco = tab(screen, InsuranceFragment.class);
        // Both tabs hold four rows once loaded. CASCO has no stored record, so its first row shows
        // the unset text.
        host.until("both records", () -> osago.items.size() == 4 && casco.items.size() == 4);
        assertEquals("XXX 0123456789", title(osago, 0));
        assertEquals("05 March 2025", title(osago, 1));
        assertEquals("04 March 2026", title(osago, 2));
        assertEquals("Не задан", title(casco, 0));

        RecyclerView rows = osago.getView().findViewById(R.id.recycleView);
        tap(rows, 0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.input_text)).setText("XXX 9876543210");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(rows, 2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2026, picker.getDatePicker().getYear());
        // The picker opens on the stored end date, 4 March 2026. updateDate counts months from
        // zero, so 2 with day 10 means 10 March.
        assertEquals(4, picker.getDatePicker().getDayOfMonth());
        picker.updateDate(2026, 2, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10 March 2026", title(osago, 2));

        shadowOf(screen).clickMenuItem(R.id.toolbar_save);
        host.until("the saved record", () -> osago.items.size() == 4 && "XXX 9876543210".equals(title(osago, 0)));
        JsonObject saved = InsuranceRoutes.of(host.server).records.get("osago/" + car);
        assertEquals("XXX 9876543210", saved.get("number").getAsString());
        assertEquals("2025-03-04T21:00:00", saved.get("startDate").getAsString());
        // The new end is sent as the Moscow midnight expressed in GMT, 2026-03-09T21:00:00, and
        // the untouched start keeps its stored value.
        assertEquals("2026-03-09T21:00:00", saved.get("endDate").getAsString());
        assertEquals("10 March 2026", title(osago, 2));
        // Saving also posts the same car's CASCO record, although it was not edited.
        assertTrue(host.server.last("POST", "/api/v1/mobile/insurance/casco/" + car) != null);
    }

    @Test
    public void aRefusedUserCallStillShowsTheStoredCars() throws Exception {
        // Without signIn the profile call is refused, yet the car stored beforehand still fills
        // the list.
        SubscriptionsTest.storeCar(host, host.server.backend.cars.get(0).get("vehicle_id").getAsString(), "ISUZU");
        ScreenInsuranceCarsList list = host.launch(ScreenInsuranceCarsList.class);
        host.until("the refusal", () -> host.server.last("GET", "/api/v1/user-management/me") != null && !list.refreshLayout.isRefreshing());
        assertEquals(View.VISIBLE, list.findViewById(R.id.recycleView).getVisibility());
    }

    @Test
    public void aCarTheServerNoLongerHasShowsNoData() throws Exception {
        // The server's cars are cleared after the list shows but before the tap, so the screen
        // opens for a car the server no longer returns. The OSAGO tab then shows its no-data block
        // and no rows.
        ScreenInsurance screen = open(host.server.backend.cars::clear);
        InsuranceFragment osago = tab(screen, OsagoFragment.class);
        host.until("the no-data block", () -> osago.noDataView != null);
        assertTrue(TestHost.shows(osago.getView(), "No data"));
        assertTrue(osago.items.isEmpty());
    }
}
