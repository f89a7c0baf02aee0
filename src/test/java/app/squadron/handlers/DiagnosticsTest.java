/*
 * Robolectric tests of a car's diagnostics tab and its report screens, run against a TestHost rule
 * whose in-process server holds the backend cars and records every request. Most tests first set
 * the car's power-pack state with withCar, open the car's tabs through Screens.openCar and switch
 * to the diagnostics tab with diagnosticsTab. Each test then waits with host.until until the views
 * or the recorded requests reach the expected state. The tests cover paged report loading,
 * starting a diagnostic and polling its command, the ignition check and the server's error, giving
 * up after a poll timeout, report details with the non-critical filter, the older per-ECU report
 * screen, and screens paused while loading.
 */
package app.squadron.handlers;

import static app.squadron.handlers.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.errors.ErrorsFragment;
import app.squadron.Network.SignalRManager;
import app.squadron.TestHost;
import app.squadron.isuzu.R;
import app.squadron.ui.DiagnosticScreen;
import app.squadron.ui.TabsScreen;
import app.squadron.ui.diagnostics.DiagnosticsDetailsScreen;
import server.CommandRoutes;
import server.DiagnosticsRoutes;

/** The diagnostics tab of a car: its reports, running a diagnostic, and a report's details. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    /**
     * The rule supplies the app, the fake server with its backend data and request log, and the
     * waiting helpers that every test uses.
     */
    @Rule
    public final TestHost host = new TestHost();

    private JsonObject car;
    private String vehicleId;

    /**
     * Uses the first backend car, keeps its vehicle_id for building request paths, and sets
     * power_pack_status in its command state. The tests treat 0 as ignition off and 1 as ignition
     * on.
     */
    private void withCar(int powerPack) {
        car = host.server.backend.cars.get(0);
        vehicleId = car.get("vehicle_id").getAsString();
        CommandRoutes.state(car).addProperty("power_pack_status", powerPack);
    }

    @Test
    public void reportsLoadPageByPageAtTheEndOfTheList() throws Exception {
        withCar(0);
        // Twenty-five reports are created, one per day, and the third argument changes only for
        // day 25. That newest report is the one the list shows first, as failed.
        for (int day = 1; day <= 25; day++)
            DiagnosticsRoutes.addReport(host.server.backend, vehicleId, String.format("2024-01-%02dT10:00:00", day), day == 25 ? 3 : 2);
        RecyclerView list = diagnosticsTab(openCar()).findViewById(R.id.diagnosticList);
        // The first request asks for page 1 with 20 entries, so all 25 rows can appear only after
        // a second page has been loaded.
        host.until("all 25 reports", () -> list.getChildCount() == 25);
        assertNotNull(host.server.last("GET", "/api/v1/commands/diagnostics/" + vehicleId));
        assertTrue(host.server.received.stream().anyMatch(r -> r.getPath().endsWith("PageNumber=1&PageSize=20")));
        // the newest first: a failed one, then completed ones with their DTC count
        assertEquals(string(R.string.diagnostics_failed), text(list.getChildAt(0), R.id.diagStatusText));
        assertEquals(string(R.string.diagnostics_completed), text(list.getChildAt(1), R.id.diagStatusText));
        assertEquals("3 DTC", text(list.getChildAt(1), R.id.alertsNumber));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.alertsNumber).getVisibility());
    }

    @Test
    public void aDiagnosticRunsAndItsReportJoinsTheList() throws Exception {
        withCar(1);
        TabsScreen tabs = openCar();
        View tab = diagnosticsTab(tabs);
        RecyclerView list = tab.findViewById(R.id.diagnosticList);
        Button start = tab.findViewById(R.id.startDiagnosticsButton);
        // The test waits for the reports request and then for powerPackOn, so the fragment already
        // sees the ignition on when the button is clicked.
        host.until("the reports loaded", () -> host.server.last("GET", "/api/v1/commands/diagnostics/.*") != null);
        DiagnosticsFragment fragment = (DiagnosticsFragment) tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DiagnosticsFragment).findFirst().get();
        host.until("the ignition on", () -> fragment.powerPackOn);
        start.performClick();
        // While the command runs, the button is disabled and shows the wait text. It is enabled
        // again, with the start text, once the completed report is listed.
        assertFalse(start.isEnabled());
        assertEquals(string(R.string.button_wait), start.getText().toString());
        // the command state is asked every 5 s until the command is done
        host.until("the new report", () -> list.getChildCount() == 1
                && string(R.string.diagnostics_completed).equals(text(list.getChildAt(0), R.id.diagStatusText)));
        // After the wait, the server must have recorded both the start request and at least one
        // command-state poll.
        assertTrue(start.isEnabled());
        assertNotNull(host.server.last("GET", "/car/" + vehicleId + "/commands/diagnostic/start"));
        assertNotNull(host.server.last("GET", "/car/commands/state"));
        assertEquals(string(R.string.diagnostics_start), start.getText().toString());
    }

    @Test
    public void aDiagnosticNeedsTheIgnitionAndShowsWhyItFailed() throws Exception {
        withCar(0);
        TabsScreen tabs = openCar();
        View tab = diagnosticsTab(tabs);
        Button start = tab.findViewById(R.id.startDiagnosticsButton);
        // The test waits for the car-state request and then for the hub's first message id, so the
        // ignition status (off) is known before the click.
        host.until("the car state", () -> host.server.last("POST", "/cars/states") != null);
        CarDetailsFragment control = (CarDetailsFragment) tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CarDetailsFragment).findFirst().get();
        host.until("the hub's readings", () -> control.getLastMessageId() != -1);
        // with the ignition off nothing is sent
        start.performClick();
        // The ignition check shows an alert with the ignition error, and no start request reaches
        // the server.
        assertEquals(string(R.string.diagnostics_ignition_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(host.server.last("GET", "/car/.*/commands/diagnostic/start"));
        // the car reports its ignition on, then stops answering: the server's reason is shown
        SignalRManager.handleMessage("{\"message_id\": " + System.currentTimeMillis() / 1000 + ", \"power_pack_status\": 1}");
        CommandRoutes.state(car).addProperty("is_online", false);
        shadowOf(Looper.getMainLooper()).idle();
        start.performClick();
        // The failure is over when the button is enabled again and the latest alert shows the
        // not-configured message under the attention title. No report is added to the list.
        host.until("the failure", () -> start.isEnabled()
                && string(R.string.commands_not_configured_error).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(string(R.string.attention), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, ((RecyclerView) tab.findViewById(R.id.diagnosticList)).getChildCount());
    }

    @Test
    public void aDiagnosticThatNeverEndsIsGivenUpOnce() throws Exception {
        withCar(1);
        TabsScreen tabs = openCar();
        View tab = diagnosticsTab(tabs);
        host.until("the car state", () -> host.server.last("POST", "/cars/states") != null);
        DiagnosticsFragment fragment = (DiagnosticsFragment) tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DiagnosticsFragment).findFirst().get();
        host.until("the ignition on", () -> fragment.powerPackOn);
        tab.findViewById(R.id.startDiagnosticsButton).performClick();
        // 304 of the 305 one-second ticks have passed; the main thread is busy for three more
        fragment.pollCount = 304;
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        long alerts = ShadowDialog.getShownDialogs().stream()
                .filter(d -> string(R.string.diagnostics_timeout_error).equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()))).count();
        assertEquals(1, alerts);
        assertTrue(tab.findViewById(R.id.startDiagnosticsButton).isEnabled());
    }

    @Test
    public void aReportShowsItsEcusAndAnEcuItsErrors() throws Exception {
        withCar(0);
        // One report is added. Tapping its row opens the details screen, which host.next returns.
        DiagnosticsRoutes.addReport(host.server.backend, vehicleId, "2024-03-01T08:30:00", 2);
        RecyclerView list = diagnosticsTab(openCar()).findViewById(R.id.diagnosticList);
        host.until("the report", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        DiagnosticsDetailsScreen screen = (DiagnosticsDetailsScreen) host.next();
        host.until("the report's details", () -> screen.findViewById(R.id.header_block).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.diagnostics_completed), text(screen.getWindow().getDecorView(), R.id.diag_status_text));
        // only critical codes at first; the historical one and its ECU never show
        RecyclerView ecus = screen.findViewById(R.id.recycler_view);
        // With the switch off, the header shows 1 DTC and the list has a single ECU. Turning the
        // switch on raises the count to 2 and stores false under DIAGNOSTICS_FILTER_NON_CRITICAL,
        // which defaults to true when read.
        assertEquals("1 DTC", text(screen.getWindow().getDecorView(), R.id.alerts_number));
        assertEquals(1, ecus.getChildCount());
        assertEquals("Engine control module", text(ecus.getChildAt(0), R.id.test_title));
        SwitchCompat nonCritical = screen.findViewById(R.id.show_not_critical_switch);
        assertFalse(nonCritical.isChecked());
        nonCritical.setChecked(true);
        assertEquals("2 DTC", text(screen.getWindow().getDecorView(), R.id.alerts_number));
        assertFalse(host.settings().storage.getBoolean("DIAGNOSTICS_FILTER_NON_CRITICAL", true));

        // Tapping the ECU puts an ErrorsFragment into fragment_container. It lists that ECU's two
        // codes under the ECU's name.
        ecus.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ErrorsFragment);
        assertEquals("Engine control module", text(screen.getWindow().getDecorView(), R.id.dtc_list_title));
        RecyclerView errors = screen.findViewById(R.id.recycler_view);
        assertEquals(2, errors.getChildCount());
        assertEquals("P0301", text(errors.getChildAt(0), R.id.error_title));
        assertEquals("Catalyst efficiency below threshold", text(errors.getChildAt(1), R.id.error_details));

        // the switch is kept for the next report
        screen.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((SwitchCompat) screen.findViewById(R.id.show_not_critical_switch)).isChecked());
    }

    @Test
    public void theOlderReportScreenShowsATabPerEcuOrTheServersError() {
        withCar(0);
        host.signIn();
        String reportId = DiagnosticsRoutes.addReport(host.server.backend, vehicleId, "2024-03-01T08:30:00", 2)
                .get("report_id").getAsString();
        // the user steps away before the report arrives, and comes back
        host.server.network = response -> response.setHeadersDelay(300, TimeUnit.MILLISECONDS);
        ActivityController<DiagnosticScreen> opened = Robolectric.buildActivity(DiagnosticScreen.class,
                new Intent(host.app, DiagnosticScreen.class).putExtra("reportId", reportId)).setup();
        opened.pause().resume();
        DiagnosticScreen screen = opened.get();
        host.until("the report", () -> screen.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        assertEquals("3 DTC", text(screen.getWindow().getDecorView(), R.id.alertsNumber));
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // The report has one tab per ECU, and the second tab's title is 7E1.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Engine control module", text(tabs.getChildAt(0), R.id.headerText));
        assertEquals("7E1", text(tabs.getChildAt(1), R.id.headerText));

        // The id "rep-0" was never added to the backend, so the error appears as a toast and the
        // loader stays visible.
        DiagnosticScreen missing = host.launch(DiagnosticScreen.class,
                new Intent(host.app, DiagnosticScreen.class).putExtra("reportId", "rep-0"));
        host.until("the error", () -> string(R.string.something_gone_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, missing.findViewById(R.id.loader).getVisibility());
        opened.pause().stop().destroy();
    }

    @Test
    public void aListReloadCutShortByLeavingTheCarCanBePulledAgain() throws Exception {
        withCar(0);
        // The controller is kept, rather than just the activity, so the tabs screen can be paused
        // and resumed later.
        ActivityController<TabsScreen> tabs = Screens.openCar(host, car);
        diagnosticsTab(tabs.get());
        // The fragment's view is looked up once, and the swipe layout and list found in it are
        // reused after the pause and resume.
        View tab = tabs.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DiagnosticsFragment).findFirst().get().requireView();
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipeRefreshLayout);
        // The first pull happens only after the first load has stopped refreshing and the hub is
        // up. The second pull must still load the report added while the screen was paused.
        host.until("the first load", () -> !swipe.isRefreshing());
        host.untilTheHubIsUp();
        TestHost.pull(swipe);
        // the user leaves while the list reloads, and comes back
        tabs.pause().resume();
        DiagnosticsRoutes.addReport(host.server.backend, vehicleId, "2024-03-01T08:30:00", 2);
        TestHost.pull(swipe);
        RecyclerView list = tab.findViewById(R.id.diagnosticList);
        host.until("the new report", () -> list.getChildCount() == 1);
    }

    @Test
    public void aReportLeftWhileLoadingLoadsOnReturn() {
        withCar(0);
        host.signIn();
        String reportId = DiagnosticsRoutes.addReport(host.server.backend, vehicleId, "2024-03-01T08:30:00", 2)
                .get("report_id").getAsString();
        // Unlike setup, this chain stops at resume. The pause and resume follow at once, with
        // nothing waited for in between.
        ActivityController<DiagnosticsDetailsScreen> details = Robolectric.buildActivity(DiagnosticsDetailsScreen.class,
                new Intent(host.app, DiagnosticsDetailsScreen.class).putExtra("reportId", reportId)).create().start().resume();
        // the user leaves before the report arrives, and comes back
        details.pause().resume();
        host.until("the report's details", () -> details.get().findViewById(R.id.header_block).getVisibility() == View.VISIBLE);
        details.pause().stop().destroy();
    }

    /**
     * Opens the first backend car's tabs screen; withCar must run first so that car is set.
     */
    private TabsScreen openCar() {
        return Screens.openCar(host, car).get();
    }

    /** Selects the diagnostics tab; returns its view. */
    private View diagnosticsTab(TabsScreen tabs) {
        ((TabLayout) tabs.findViewById(R.id.tabLayout)).getTabAt(3).select();
        // Tab index 3 is the diagnostics tab. Idling lets its fragment be created before the list
        // is looked up, and the list's root view is returned so that every view of the tab can be
        // found by id.
        shadowOf(Looper.getMainLooper()).idle();
        return tabs.findViewById(R.id.diagnosticList).getRootView();
    }

    /**
     * Resolves a string resource through the app context, so the expected text matches what the
     * screens display.
     */
    private String string(int res) {
        return host.app.getString(res);
    }
}
