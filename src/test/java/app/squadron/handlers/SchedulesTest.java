/*
 * Walks through schedule screens against TestHost's fake backend, whose schedules list holds the
 * saved entries. Each screen is opened by a tap and taken with Screens.start, then filled with
 * pickTime and toggleDays and saved. The request body the server received and the backend's own
 * state are checked afterwards. Cron hours pass through AppUtils.convertHoursOffset, so the
 * expected strings use the same call rather than a literal hour. In these tests type 70 is the
 * diagnostics schedule, 1 the autorun one and 200 the heater one.
 */
package app.squadron.handlers;

import static app.squadron.handlers.Screens.text;
import static app.squadron.handlers.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.squadron.TestHost;
import app.squadron.isuzu.R;
import app.squadron.ui.ComfortAutorunScreen;
import app.squadron.ui.DiagnosticScheduleScreen;
import app.squadron.ui.SettingsScreen;
import app.squadron.ui.TabsScreen;
import app.squadron.util.AppUtils;
import okhttp3.mockwebserver.RecordedRequest;

/** The diagnostics schedule, and the autorun and heater schedules of a car's settings. */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {

    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void theDiagnosticsScheduleIsCreatedEditedAndDeleted() {
        JsonObject car = host.server.backend.cars.get(0);
        String vehicleId = car.get("vehicle_id").getAsString();
        TabsScreen tabs = Screens.openCar(host, car).get();
        ((TabLayout) tabs.findViewById(R.id.tabLayout)).getTabAt(3).select();
        tabs.findViewById(R.id.scheduleButton).performClick();
        DiagnosticScheduleScreen screen = Screens.start(host, DiagnosticScheduleScreen.class).get();
        // The save button is enabled only once the existing schedule, if any, has been fetched;
        // with none it reads Create.
        host.until("the schedule", () -> screen.saveButton.isEnabled());
        assertEquals(string(R.string.button_create), screen.saveButton.getText().toString());

        // 07:30 on the rows 0 and 2, Monday and Wednesday.
        pickTime(screen, 7, 30);
        toggleDays(screen, 0, 2);
        screen.saveButton.performClick();
        host.until("saved", screen::isFinishing);
        assertEquals(string(R.string.diagnostics_create_success), ShadowToast.getTextOfLatestToast());
        JsonObject sent = body(host.server.last("POST", "/car/schedule/command"));
        // Six cron fields: second 0, minute 30, the converted hour, ? for the day of month, any
        // month, then the chosen days.
        assertEquals("0 30 " + AppUtils.convertHoursOffset(7, true) + " ? * MON,WED", sent.get("cron_expression").getAsString());
        // 70 is the command type the diagnostics schedule screen sends.
        assertEquals(70, sent.get("command_type").getAsInt());
        assertEquals(vehicleId, sent.get("vehicle_id").getAsString());
        assertTrue(sent.get("is_active").getAsBoolean());

        // opened again, it shows the saved schedule; Friday more is an update
        tabs.findViewById(R.id.scheduleButton).performClick();
        DiagnosticScheduleScreen edit = Screens.start(host, DiagnosticScheduleScreen.class).get();
        host.until("the schedule", () -> edit.saveButton.isEnabled());
        assertEquals(string(R.string.button_save), edit.saveButton.getText().toString());
        // Reopened, the screen turns the saved cron back into the local 07:30 and rows 0 and 2.
        assertEquals("07:30", text(view(edit), R.id.scheduleTime));
        assertTrue(edit.days.get(0).selected && edit.days.get(2).selected && !edit.days.get(1).selected);
        toggleDays(edit, 4);
        edit.saveButton.performClick();
        host.until("saved", edit::isFinishing);
        assertEquals(string(R.string.diagnostics_save_success), ShadowToast.getTextOfLatestToast());
        // An existing schedule is saved with PUT, and adding row 4 appends FRI.
        assertTrue(body(host.server.last("PUT", "/car/schedule/command")).get("cron_expression").getAsString().endsWith("MON,WED,FRI"));

        // no day left: the schedule is deleted
        tabs.findViewById(R.id.scheduleButton).performClick();
        DiagnosticScheduleScreen delete = Screens.start(host, DiagnosticScheduleScreen.class).get();
        host.until("the schedule", () -> delete.saveButton.isEnabled());
        // Rows 0, 2 and 4 are all the days chosen so far, so tapping them leaves none.
        toggleDays(delete, 0, 2, 4);
        delete.saveButton.performClick();
        host.until("deleted", delete::isFinishing);
        assertEquals(string(R.string.diagnostics_delete_success), ShadowToast.getTextOfLatestToast());
        // The backend's empty list shows the schedule was removed on the server, not only on the
        // screen.
        assertTrue(host.server.backend.schedules.isEmpty());
    }

    @Test
    public void aScheduleDeletedMeanwhileShowsTheServersRefusal() {
        JsonObject car = host.server.backend.cars.get(0);
        // A Sunday diagnostics schedule that the screen will load; its hour is left unconverted.
        JsonObject schedule = schedule(car, 70, "0 0 6 ? * SUN");
        TabsScreen tabs = Screens.openCar(host, car).get();
        ((TabLayout) tabs.findViewById(R.id.tabLayout)).getTabAt(3).select();
        tabs.findViewById(R.id.scheduleButton).performClick();
        DiagnosticScheduleScreen screen = Screens.start(host, DiagnosticScheduleScreen.class).get();
        host.until("the schedule", () -> screen.saveButton.isEnabled());
        // Removed from the backend after the screen has loaded it, so the save targets a schedule
        // that no longer exists.
        host.server.backend.schedules.remove(schedule);
        toggleDays(screen, 6);
        screen.saveButton.performClick();
        // The refusal shows as the save error toast; the screen stays open with saving enabled for
        // another try.
        host.until("the answer", () -> string(R.string.diagnostics_save_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(screen.saveButton.isEnabled());
    }

    @Test
    public void autorunSchedulesAreListedAddedEditedAndDeleted() {
        JsonObject car = host.server.backend.cars.get(0);
        // With both options set on the car, the settings show three tabs.
        option(car, "is_active_controls_enabled");
        option(car, "has_engine_heater");
        // A heater schedule at the converted 6:15 on Saturday, next to a diagnostics schedule that
        // neither list shows.
        schedule(car, 200, "0 15 " + AppUtils.convertHoursOffset(6, true) + " ? * SAT");
        schedule(car, 70, "0 0 6 ? * SUN");
        ActivityController<TabsScreen> tabs = Screens.openCar(host, car);
        shadowOf(tabs.get()).clickMenuItem(R.id.toolbar_settings);
        ActivityController<SettingsScreen> settings = Screens.start(host, SettingsScreen.class);
        TabLayout tabLayout = settings.get().findViewById(R.id.tabLayout);
        assertEquals(3, tabLayout.getTabCount());

        // the heater tab lists only the heater's schedule
        tabLayout.getTabAt(2).select();
        ListView heater = list(settings.get(), 1);
        // Three rows for one schedule: the adapter has two rows besides the schedules, which start
        // at index 1.
        host.until("the heater schedule", () -> heater.getAdapter().getCount() == 3);
        ComfortScheduleItem heating = (ComfortScheduleItem) heater.getAdapter().getItem(1);
        // The item holds the local hour, so the converted cron hour reads back as 6.
        assertEquals("6:15 SAT", heating.hours + ":" + heating.minutes + " " + heating.days);

        // the header adds an engine start
        tabLayout.getTabAt(1).select();
        ListView autorun = list(settings.get(), 0);
        // Waits for at least two schedule list requests and an autorun adapter with just its two
        // fixed rows, so the tap lands on a loaded list.
        host.until("the autorun list", () -> host.server.received.stream().filter(r -> r.getPath().startsWith("/car/schedule/command/")).count() >= 2
                && autorun.getAdapter() != null && autorun.getAdapter().getCount() == 2);
        shadowOf(autorun).performItemClick(0);
        // Settings is paused and stopped as leaving it would be; the later restart and resume show
        // whether the list reloads.
        settings.pause().stop();
        ComfortAutorunScreen create = Screens.start(host, ComfortAutorunScreen.class).get();
        assertEquals(string(R.string.button_create), create.saveButton.getText().toString());
        pickTime(create, 21, 5);
        toggleDays(create, 1, 3);
        create.saveButton.performClick();
        host.until("created", create::isFinishing);
        assertEquals(string(R.string.diagnostics_create_success), ShadowToast.getTextOfLatestToast());
        JsonObject sent = body(host.server.last("POST", "/car/schedule/command"));
        assertEquals("0 5 " + AppUtils.convertHoursOffset(21, true) + " ? * TUE,THU", sent.get("cron_expression").getAsString());
        // 1 is the type the autorun create screen sends.
        assertEquals(1, sent.get("command_type").getAsInt());
        settings.restart().resume();
        // After the restart the list is fetched again, and the new schedule takes row 1.
        host.until("the new schedule", () -> autorun.getAdapter().getCount() == 3);
        ComfortScheduleItem created = (ComfortScheduleItem) autorun.getAdapter().getItem(1);
        assertEquals("TUE,THU", created.days);
        // hours keeps the local 21, not the converted hour in the cron.
        assertEquals(21, created.hours);

        // a tap opens it for editing; the menu deletes it after confirmation
        shadowOf(autorun).performItemClick(1);
        settings.pause().stop();
        ComfortAutorunScreen edit = Screens.start(host, ComfortAutorunScreen.class).get();
        assertEquals("21:05", text(view(edit), R.id.scheduleTime));
        assertTrue(edit.days.get(1).selected && edit.days.get(3).selected && !edit.days.get(0).selected);
        shadowOf(edit).clickMenuItem(R.id.toolbar_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.delete_description_autostart), shadowOf(confirm).getMessage().toString());
        // The negative button cancels: nothing is deleted and the screen stays open.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(edit.isFinishing());
        shadowOf(edit).clickMenuItem(R.id.toolbar_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until("deleted", edit::isFinishing);
        // The deletion is a DELETE with the schedule's id in the path.
        assertNotNull(host.server.last("DELETE", "/car/schedule/command/" + created.commandScheduleId));
        settings.restart().resume();
        // Only the two fixed rows are left.
        host.until("the list without it", () -> autorun.getAdapter().getCount() == 2);
    }

    private JsonObject schedule(JsonObject car, int type, String cron) {
        JsonObject schedule = new JsonObject();
        // Integer.parseInt throws unless newId returns digits, since command_schedule_id is stored
        // as a number.
        schedule.addProperty("command_schedule_id", Integer.parseInt(host.server.backend.newId()));
        schedule.add("vehicle_id", car.get("vehicle_id"));
        schedule.addProperty("command_type", type);
        schedule.addProperty("cron_expression", cron);
        schedule.addProperty("is_active", true);
        host.server.backend.schedules.add(schedule);
        return schedule;
    }

    /**
     * Appends an option with this jsonVarName and attrValue true to the car's options array.
     */
    private static void option(JsonObject car, String name) {
        JsonObject option = new JsonObject();
        option.addProperty("jsonVarName", name);
        option.addProperty("attrValue", true);
        car.getAsJsonArray("options").add(option);
    }

    /** The schedule list of the settings' n-th schedule tab. */
    private static ListView list(SettingsScreen settings, int n) {
        java.util.List<android.view.View> lists = new java.util.ArrayList<>();
        // Collects every view with the infoListView id from the whole tree; dropping those that
        // aren't ListViews leaves n counting lists only, in tree order.
        Screens.collect(view(settings), R.id.infoListView, lists);
        lists.removeIf(v -> !(v instanceof ListView));
        return (ListView) lists.get(n);
    }

    /** Taps the time, sets it in the picker and confirms. */
    private static void pickTime(android.app.Activity screen, int hour, int minute) {
        screen.findViewById(R.id.scheduleTimeSelector).performClick();
        // Idling lets the picker show, so it is the latest dialog when read.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button hands the time set by updateTime to the screen, and the idle that
        // follows applies it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the rows of the days (0 Monday). */
    private static void toggleDays(android.app.Activity screen, int... days) {
        ListView list = screen.findViewById(R.id.scheduleList);
        // populateItems lays out the rows, so getChildAt finds one row per day.
        shadowOf(list).populateItems();
        for (int day : days) {
            Switch daySwitch = list.getChildAt(day).findViewById(R.id.daySwitch);
            boolean was = daySwitch.isChecked();
            shadowOf(list).performItemClick(day);
            // Each tap must flip that day's switch; a row that did not toggle fails here.
            assertEquals(!was, daySwitch.isChecked());
        }
    }

    private static JsonObject body(RecordedRequest request) {
        // The recorded body buffer is cloned, because readUtf8 consumes what it reads and the same
        // request may be read again.
        return JsonParser.parseString(request.getBody().clone().readUtf8()).getAsJsonObject();
    }

    private String string(int res) {
        return host.app.getString(res);
    }
}
