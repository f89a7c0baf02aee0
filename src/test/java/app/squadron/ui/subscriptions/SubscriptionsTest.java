/*
 * Robolectric tests that drive the subscription screens against the fake server held by TestHost,
 * entering as a user does: More, then the subscriptions row, then the vehicle list once host.until
 * sees its two rows. SubscriptionRoutes wraps that server and holds each vehicle's paid period and
 * the orders. A test edits periods, or marks orders paid or rejected, either before opening a
 * screen or while a screen polls, and then reads what the screen shows. host.next() hands over the
 * activity the last click started, so screens are reached in the order the app opens them: list,
 * types, payment page, result, back to the list, or the history and its details.
 */
package app.squadron.ui.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import app.database.DatabaseSaveHelper;
import app.squadron.App;
import app.squadron.Network.request.SubscriptionsOrdersRequest;
import app.squadron.Network.request.SubscriptionsOrdersRequestCart;
import app.squadron.TestHost;
import app.squadron.api.ApiClient;
import app.squadron.dialogs.CarTypes.CarType;
import app.subscriptions.model.SubscriptionsListItem;
import app.squadron.isuzu.R;
import app.squadron.ui.ScreenMore;
import server.SubscriptionRoutes;

/** More → Subscriptions of the subscriptions service: the vehicles, selection, types, payment, history. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    /**
     * JUnit builds a fresh test instance, and so a fresh TestHost, for every test method, so
     * periods and orders changed by one test do not leak into the next.
     */
    @Rule
    public final TestHost host = new TestHost();
    private SubscriptionRoutes routes;
    /**
     * Vehicle ids of the first two backend cars; the tests expect rows 0 and 1 of the list in this
     * same order.
     */
    private String car1, car2;

    @Before
    public void setUp() {
        // Sign-in comes first so the screens have the user's access token;
        // aRefusedSignInShowsTheLoadingError overwrites it with a bad one afterwards.
        host.signIn();
        routes = SubscriptionRoutes.of(host.server);
        car1 = host.server.backend.cars.get(0).get("vehicle_id").getAsString();
        car2 = host.server.backend.cars.get(1).get("vehicle_id").getAsString();
        // Only car1 goes into the local car list, with the same brand that open() sets as the app
        // type.
        storeCar(host, car1, "UAZ");
    }

    /** A car of the brand in the app's stored car list, as the car list leaves it. */
    public static void storeCar(TestHost host, String vehicleId, String brand) {
        ContentValues car = new ContentValues();
        car.put("vehicle_id", vehicleId);
        car.put("manufacturer", brand);
        car.put("online", 1);
        car.put("route", 0);
        // Written through the app's own DatabaseSaveHelper and table name, so the screens read
        // this row from the database they normally use.
        new DatabaseSaveHelper(host.app, "car_list").getWritableDatabase().insert("car_list", null, car);
    }

    /** More → the subscriptions row, in the UAZ app, and the vehicles' list once it has loaded. */
    private SubscriptionsScreen open() throws Exception {
        // The app type is a static field, so every path into the screen sets it before launching
        // rather than relying on an earlier test.
        App.appType = CarType.UAZ;
        ScreenMore more = host.launch(ScreenMore.class);
        clickMenu(more, more.getString(R.string.more_subscriptions));
        SubscriptionsScreen screen = (SubscriptionsScreen) host.next();
        host.until("the vehicles", () -> list(screen).getAdapter().getCount() == 2);
        return screen;
    }

    /**
     * Finds the row by its title in menuItems and clicks that position with the position also used
     * as the id; this assumes the ListView shows menuItems in order. A missing title fails the
     * test with an AssertionError.
     */
    public static void clickMenu(ScreenMore more, String title) {
        for (int i = 0; i < more.menuItems.size(); i++)
            if (more.menuItems.get(i).title.equals(title)) {
                ListView menu = more.findViewById(R.id.historyList);
                menu.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no menu row " + title);
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.list_view);
    }

    /**
     * Asks the adapter for a fresh row with no recycled view, so bound values can be read without
     * the ListView laying out its children.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Walks the tree depth first, parent before children, so results come in layout order; the
     * history test relies on that order to tell the first row from the second.
     */
    private static List<TextView> texts(View root, Predicate<TextView> which) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView && which.test((TextView) root)) found.add((TextView) root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(texts(((ViewGroup) root).getChildAt(i), which));
        return found;
    }

    /**
     * Day.month.year with zero-padded day and month, in the default time zone, matching how the
     * screen prints the paid-until date.
     */
    private static String paidUntil(long millis) {
        return new SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date(millis));
    }

    @Test
    public void theVehiclesShowTheirPaidPeriodOrNotPaid() throws Exception {
        SubscriptionsScreen screen = open();
        View first = row(list(screen), 0), second = row(list(screen), 1);
        assertEquals("ISUZU ELF", text(first, R.id.vehicle_name));
        assertEquals("0001", text(first, R.id.vin_number));
        assertEquals(screen.getString(R.string.subscriptions_paid_until, paidUntil(routes.periods.get(car1)[1].getTime())),
                text(first, R.id.paid_until));
        ProgressBar share = first.findViewById(R.id.license_progress);
        // Both 17 and the orange tint follow from the default period SubscriptionRoutes holds for
        // car1, the only vehicle with a paid period.
        assertEquals(17, share.getProgress());
        assertEquals(screen.getColor(R.color.subscription_progress_orange), share.getProgressTintList().getDefaultColor());
        // car2 has no period, so its row says not paid and hides the progress bar entirely rather
        // than showing it at zero.
        assertEquals(screen.getString(R.string.subscriptions_not_paid), text(second, R.id.paid_until));
        assertEquals(View.GONE, second.findViewById(R.id.license_progress).getVisibility());
        // The service's own sign-in: refused without its token, then signed in with the user's.
        assertNotNull(host.server.last("POST", "/subscriptions/auth/login"));
    }

    @Test
    public void aPeriodThatEndsWhenItStartsShowsAnEmptyShare() throws Exception {
        // The start and end are the same moment, so the period has no length to measure elapsed
        // time against; the bar must read 0 instead of failing.
        java.util.Date later = new java.util.Date(System.currentTimeMillis() + 24L * 3600 * 1000);
        routes.periods.put(car1, new java.util.Date[]{later, later});
        SubscriptionsScreen screen = open();
        assertEquals(0, ((ProgressBar) row(list(screen), 0).findViewById(R.id.license_progress)).getProgress());
    }

    @Test
    public void aVehicleIsRenewableOnlyAfterHalfItsPeriod() throws Exception {
        long now = System.currentTimeMillis(), day = 24L * 3600 * 1000;
        // 100 of 365 days have passed, about 27 percent, which is under half, so car1 cannot be
        // renewed yet.
        routes.periods.put(car1, new java.util.Date[]{new java.util.Date(now - 100 * day), new java.util.Date(now + 265 * day)});
        SubscriptionsScreen screen = open();
        // Only one of the two vehicles is selectable here, and Select all stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.select_all).getVisibility());
        // Clicking the non-renewable row selects nothing and keeps Next hidden.
        list(screen).performItemClick(null, 0, 0);
        assertTrue(screen.getSelectedIds().isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.next_button).getVisibility());
        // car2 is unpaid, so it is selectable; choosing it reveals Next.
        list(screen).performItemClick(null, 1, 1);
        assertEquals(1, screen.getSelectedIds().size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.next_button).getVisibility());

        // Past half its period after a pull to refresh, the vehicle can be chosen too.
        routes.periods.put(car1, new java.util.Date[]{new java.util.Date(now - 300 * day), new java.util.Date(now + 65 * day)});
        View swipe = screen.findViewById(R.id.swipe_refresh);
        // A drag on swipe_refresh from y 10 down to y 400 (390 pixels, at x 50), sent as down,
        // move and up events to act as a pull to refresh.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, action == MotionEvent.ACTION_DOWN ? 10 : 400, 0));
        host.until("the reload", () -> ((SubscriptionsListItem) list(screen).getAdapter().getItem(0)).isSelectable());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.select_all).getVisibility());
        list(screen).performItemClick(null, 0, 0);
        // The earlier choice of car2 survives the reload, so adding car1 makes two.
        assertEquals(2, screen.getSelectedIds().size());
    }

    @Test
    public void selectedVehiclesArePaidForATypeAndTheirPeriodsExtended() throws Exception {
        SubscriptionsScreen screen = open();
        screen.findViewById(R.id.select_all).performClick();
        assertEquals(2, screen.getSelectedIds().size());
        screen.findViewById(R.id.next_button).performClick();
        // The type step loads asynchronously; it waits for the three types the fake backend
        // offers.
        host.until("the types", () -> ((ViewGroup) screen.findViewById(R.id.types_layout)).getChildCount() == 3);
        ViewGroup types = screen.findViewById(R.id.types_layout);
        assertEquals(Arrays.asList("Base 1", "Base 2", "Base 3"), Arrays.asList(text(types.getChildAt(0), R.id.type_name),
                text(types.getChildAt(1), R.id.type_name), text(types.getChildAt(2), R.id.type_name)));
        // The selected vehicles stay listed on the type step.
        assertEquals(2, list(screen).getAdapter().getCount());
        // Pay stays disabled until a type is chosen.
        assertTrue(!screen.findViewById(R.id.pay_button).isEnabled());
        types.getChildAt(1).performClick();
        assertEquals("Total: 16\u00A0000 RUB", text(screen.getWindow().getDecorView(), R.id.total_price));
        screen.findViewById(R.id.pay_button).performClick();

        SubscriptionsPaymentScreen payment = (SubscriptionsPaymentScreen) host.next();
        // The order id comes from the last payment request the fake recorded, and the payment
        // screen must receive the same id as its order_id extra.
        String order = routes.lastPayment().get("_id").getAsString();
        assertEquals(order, payment.getIntent().getStringExtra("order_id"));
        // The cart keeps the selection order, car1 then car2, and each entry carries "3", the id
        // of the type in the second tile.
        assertEquals("[{\"car\":\"" + car1 + "\",\"subscription\":\"3\"},{\"car\":\"" + car2 + "\",\"subscription\":\"3\"}]",
                routes.lastPayment().get("cart").toString());
        // The page is loaded from the fake server's payment path for this order, with the payment
        // data in the query.
        assertTrue(shadowOf((WebView) payment.findViewById(R.id.web_view)).getLastLoadedUrl()
                .startsWith("http://localhost:18080/subscriptions/orders/" + order + "/payment?data="));
        // The billing service answers unpaid: the poll finds nothing settled and the page stays.
        host.until("a poll", () -> host.server.last("GET", "/subscriptions/orders") != null);
        assertEquals(View.VISIBLE, payment.findViewById(R.id.web_view).getVisibility());

        // After the order is marked paid, the next poll must replace the web page with the result
        // layout.
        routes.markPaid(order);
        host.until("the result", () -> payment.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
        assertEquals(payment.getString(R.string.subscriptions_payment_success), text(payment.findViewById(R.id.result_layout), R.id.result_text));
        payment.findViewById(R.id.done_button).performClick();
        // Done returns to a fresh list, where car2's row now shows the end of the period the paid
        // order gave it in routes.periods.
        SubscriptionsScreen reopened = (SubscriptionsScreen) host.next();
        host.until("the vehicles", () -> list(reopened).getAdapter().getCount() == 2);
        assertEquals(reopened.getString(R.string.subscriptions_paid_until, paidUntil(routes.periods.get(car2)[1].getTime())),
                text(row(list(reopened), 1), R.id.paid_until));
    }

    @Test
    public void theHistoryListsSettledPaymentsAndOpensTheirDetails() throws Exception {
        // Three orders are made straight through the API: one to be paid, one to be rejected, and
        // a third left unsettled.
        String paid = ApiClient.getService().createOrder(new SubscriptionsOrdersRequest(Arrays.asList(
                new SubscriptionsOrdersRequestCart(car1, "1")))).blockingGet().getId();
        String rejected = ApiClient.getService().createOrder(new SubscriptionsOrdersRequest(Arrays.asList(
                new SubscriptionsOrdersRequestCart(car2, "2")))).blockingGet().getId();
        ApiClient.getService().createOrder(new SubscriptionsOrdersRequest(Arrays.asList(
                new SubscriptionsOrdersRequestCart(car2, "2")))).blockingGet();
        routes.markPaid(paid);
        routes.markRejected(rejected);
        SubscriptionsScreen screen = open();
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Waiting for exactly two statuses shows that the unsettled third order is left out of the
        // history.
        host.until("the history", () -> texts(screen.getWindow().getDecorView(), t -> t.getId() == R.id.status).size() == 2);
        List<TextView> statuses = texts(screen.getWindow().getDecorView(), t -> t.getId() == R.id.status);
        // texts() returns views in layout order, so the paid order must be listed before the
        // rejected one.
        assertEquals(screen.getString(R.string.subscriptions_history_paid), statuses.get(0).getText().toString());
        assertEquals(screen.getString(R.string.subscriptions_history_rejected), statuses.get(1).getText().toString());
        // The row is the status view's parent, so this relies on the status being a direct child
        // of the row layout.
        View paidRow = (View) statuses.get(0).getParent();
        // Duration and price come from subscription type "1" of the paid order; the price uses the
        // same no-break space grouping as the total.
        assertEquals("3 years", text(paidRow, R.id.duration));
        assertEquals("11\u00A0400 RUB", text(paidRow, R.id.price));

        paidRow.performClick();
        SubscriptionsHistoryDetailsScreen details = (SubscriptionsHistoryDetailsScreen) host.next();
        // The details screen sets its adapter only after loading, so it waits for that before
        // counting.
        host.until("the vehicles", () -> list(details).getAdapter() != null);
        assertEquals(1, list(details).getAdapter().getCount());
        // The paid order's cart held only car1, so the details list has a single vehicle.
        assertEquals("JAANLR85EH7100001", text(row(list(details), 0), R.id.vehicle_vin));
        assertEquals(details.getString(R.string.subscriptions_history_paid), text(details.getWindow().getDecorView(), R.id.status));
    }

    @Test
    public void aRefusedSignInShowsTheLoadingError() throws Exception {
        // A bad access token makes the service's own sign-in fail.
        host.settings().storage.saveString("not-a-token", "ACCESS_TOKEN");
        App.appType = CarType.UAZ;
        ScreenMore more = host.launch(ScreenMore.class);
        clickMenu(more, more.getString(R.string.more_subscriptions));
        SubscriptionsScreen screen = (SubscriptionsScreen) host.next();
        // The failure surfaces only as the data-loading toast, leaving the list empty.
        host.until("the error", () -> ShadowToast.showedToast(screen.getString(R.string.data_loading_error)));
        assertEquals(0, list(screen).getAdapter().getCount());
        // No subscriptions token is stored when the sign-in is refused.
        assertNull(host.settings().storage.getString("SUBSCRIPTIONS_TOKEN"));
    }
}
