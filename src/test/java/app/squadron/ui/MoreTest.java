/*
 * Covers the bottom navigation bar and the More screen's menu rows. The tabs helper is shared with
 * other tests of the package and returns the bar's item views. The tests switch the static
 * App.appType and App.demoMode to reach the other layouts, and demoMode is cleared after each test
 * so demo mode never carries over.
 */
package app.squadron.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.squadron.App;
import app.squadron.TestHost;
import app.squadron.dialogs.CarTypes.CarType;
import app.squadron.handlers.NamedIcon;
import app.squadron.isuzu.R;
import app.squadron.ui.notifications.NotificationsLogScreen;
import app.squadron.ui.subscriptions.SubscriptionsTest;

/** The bottom navigation of the screens that show it, and the More menu's rows. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @Rule
    public final TestHost host = new TestHost();

    @After
    public void leaveDemo() {
        // demoMode is static, so a test that turns it on would otherwise leave the later tests in
        // demo.
        App.demoMode = false;
    }

    /** The item views of the screen's bottom bar, in menu order. */
    static ViewGroup tabs(View screen) {
        // Child 0 of the bottom navigation view holds the item views, index 0 the car list through
        // index 3 More.
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.bottomNavigationView)).getChildAt(0);
    }

    /**
     * Taps one item and returns the intent that the tap started.
     */
    private Intent tap(ScreenMore more, int tab) {
        tabs(more.getWindow().getDecorView()).getChildAt(tab).performClick();
        return host.nextStartedIntent();
    }

    @Test
    public void theTabsOpenTheCarListDealersNotificationsAndMore() {
        host.signIn();
        ScreenMore more = host.launch(ScreenMore.class);
        ViewGroup tabs = tabs(more.getWindow().getDecorView());
        // The dealers item is visible for this app, and More, at index 3, is selected on the More
        // screen.
        assertEquals(View.VISIBLE, tabs.getChildAt(1).getVisibility());
        assertTrue(tabs.getChildAt(3).isSelected());

        Class<?>[] screens = {CarListScreen.class, DealersScreen.class, NotificationsLogScreen.class, ScreenMore.class};
        for (int tab = 0; tab < 4; tab++) {
            Intent intent = tap(more, tab);
            assertEquals(screens[tab].getName(), intent.getComponent().getClassName());
            // Each item, More included, starts its screen with FLAG_ACTIVITY_NO_ANIMATION and no
            // other flag.
            assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, intent.getFlags());
        }
        // The app for all brands has no dealers pages: its dealers are on the map.
        App.appType = CarType.OTHER;
        assertEquals(ScreenDealersFord.class.getName(), tap(more, 1).getComponent().getClassName());
    }

    private static List<String> rows(ScreenMore more) {
        List<String> titles = new ArrayList<>();
        // The titles of the More screen's menu items, in list order.
        for (NamedIcon item : more.menuItems) titles.add(item.title);
        return titles;
    }

    @Test
    public void moreListsItsRowsAndLeavesServicesOutInDemo() {
        host.signIn();
        ScreenMore more = host.launch(ScreenMore.class);
        List<String> all = Arrays.asList(more.getString(R.string.more_profile), more.getString(R.string.tab_notifications),
                more.getString(R.string.more_insurance),
                more.getString(R.string.more_app_manual), more.getString(R.string.more_services),
                more.getString(R.string.more_term_of_use), more.getString(R.string.more_support));
        assertEquals(all, rows(more));
        assertEquals("Version 1.0 (isuzu)", ((TextView) more.findViewById(R.id.versionText)).getText().toString());
        assertEquals(View.GONE, more.findViewById(R.id.demoMode).getVisibility());
        // The UAZ app's subscriptions row waits for stored cars.
        App.appType = CarType.UAZ;
        // Under CarType.UAZ with no cars stored, the rows are the same as before.
        assertEquals(all, rows(host.launch(ScreenMore.class)));

        // Demo mode drops the services row and shows the demo block, and the block's exit button
        // goes to AuthScreen.
        App.demoMode = true;
        ScreenMore demo = host.launch(ScreenMore.class);
        assertFalse(rows(demo).contains(demo.getString(R.string.more_services)));
        assertEquals(View.VISIBLE, demo.findViewById(R.id.demoMode).getVisibility());
        ((Button) demo.findViewById(R.id.exitDemo)).performClick();
        assertEquals(AuthScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
    }

    @Test
    public void eachRowOpensItsScreen() {
        host.signIn();
        ScreenMore more = host.launch(ScreenMore.class);
        // Pairs of a row's title resource and the screen its tap starts, in menu order.
        Object[][] rows = {{R.string.more_profile, OldProfileScreen.class}, {R.string.tab_notifications, NotificationSettingsScreen.class},
                {R.string.more_insurance, ScreenInsuranceCarsList.class},
                {R.string.more_app_manual, ScreenPDF.class}, {R.string.more_services, ServicesScreen.class},
                {R.string.more_term_of_use, ScreenLegalDocuments.class}, {R.string.more_support, SupportScreen.class}};
        for (Object[] row : rows) {
            SubscriptionsTest.clickMenu(more, more.getString((Integer) row[0]));
            Intent intent = host.nextStartedIntent();
            assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            if (row[1] == ScreenPDF.class) {
                // The app manual row opens ScreenPDF with pdfType 2 and the row's title; in
                // DocumentsTest, type 1 is the car manual.
                assertEquals(2, intent.getIntExtra("pdfType", -1));
                assertEquals(more.getString(R.string.more_app_manual), intent.getStringExtra("title"));
            }
        }
    }
}
