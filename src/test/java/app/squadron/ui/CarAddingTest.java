/*
 * Robolectric tests drive the car-adding screens against the TestHost mock backend. They cover VIN
 * entry, wake-up, the three timed authorization steps, the final plate and profile save, the
 * failure screen and the plant-auditor audit path. Each test signs in, seeds the static App fields
 * or backend lists the screen reads, launches or reaches a screen, and then moves the paused main
 * looper forward with idle so timers and polls fire without real waiting. Screens pass state to
 * one another through App.vehicleId, App.carVin and App.note, and the backend's vehicles, cars and
 * tokens lists shape what the server answers.
 */
package app.squadron.ui;

import static app.squadron.ui.CarListScreenTest.rows;
import static app.squadron.ui.CarListScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.squadron.App;
import app.squadron.TestHost;
import app.squadron.isuzu.R;
import server.CarRoutes;
import server.CommandRoutes;

/**
 * The Robolectric runner supplies the shadows that the toast, dialog, looper and started-activity
 * checks read.
 */
@RunWith(RobolectricTestRunner.class)
public class CarAddingTest {

    /** The seed vehicle that no user has added yet. */
    static final String VIN = "JAANLR85EH7100003";

    /**
     * The rule provides the mock server and the signIn, launch, until, next and nextStartedIntent
     * helpers every test uses.
     */
    @Rule
    public final TestHost host = new TestHost();

    /**
     * Scans the backend's seeded vehicles for VIN and returns null if it is absent; callers chain
     * straight onto the result, so the seed vehicle must be there.
     */
    private JsonObject vehicle() {
        for (JsonObject vehicle : host.server.backend.vehicles)
            if (vehicle.get("vin").getAsString().equals(VIN)) return vehicle;
        return null;
    }

    /**
     * Moves the main looper's clock forward, running every delayed post due in that span, such as
     * the step timers and the audit polls.
     */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Walks the whole flow from the list's add row to a fifth car in the list carrying the
     * formatted plate.
     */
    @Test
    public void addingACarByItsVinWakingItAndAuthorizingItInThreeSteps() throws Exception {
        host.signIn();
        String vehicleId = vehicle().get("vehicle_id").getAsString();
        CarListScreen list = host.launch(CarListScreen.class);
        // A signed-in user starts with four rows, and row 3 opens the VIN screen; after the car is
        // added the list holds five.
        host.until("the cars", () -> rows(list).size() == 4);
        rows(list).get(3).findViewById(R.id.linearLayout).performClick();

        ScreenVIN vinScreen = (ScreenVIN) host.next();
        EditText vin = vinScreen.findViewById(R.id.VINEdt);
        Button save = vinScreen.findViewById(R.id.saveScheduleButton);
        // Sixteen lowercase characters are typed; the field shows them uppercased, and save stays
        // disabled until the seventeenth character is appended.
        vin.setText(VIN.toLowerCase().substring(0, 16));
        assertEquals(VIN.substring(0, 16), vin.getText().toString());
        assertFalse(save.isEnabled());
        vin.append("3");
        assertTrue(save.isEnabled());
        save.performClick();

        CarAddingVinSuccessScreen vinSuccess = (CarAddingVinSuccessScreen) host.next();
        // Saving a known VIN stores that vehicle's id in App.vehicleId, which the wake-up and step
        // screens then use.
        assertEquals(vehicleId, App.vehicleId);
        assertEquals(VIN, ((TextView) vinSuccess.findViewById(R.id.vin_value)).getText().toString());
        vinSuccess.findViewById(R.id.wake_up_button).performClick();

        CarAddingWakeUpSuccessScreen awake = (CarAddingWakeUpSuccessScreen) host.next();
        assertNotNull(host.server.last("GET", "/api/v1/cars/" + vehicleId + "/commands/wake-up"));
        awake.findViewById(R.id.go_to_steps_button).performClick();

        CarAddingScreen steps = (CarAddingScreen) host.next();
        // For each step the test waits until the latest step/start POST names this step, checks
        // the header (step 0 reads "… 1/3"), idles 5 s to show the screen is still waiting, marks
        // the step done on the server, then idles 5 s more so the screen moves on.
        for (int step = 0; step < 3; step++) {
            String startPath = "/api/vehicles/" + vehicleId + "/authorization/step/start?step=" + step;
            host.until("step " + step + " started", () -> {
                RecordedRequest start = host.server.last("POST", "/api/vehicles/.*/step/start");
                return start != null && start.getPath().equals(startPath);
            });
            assertEquals(steps.getString(R.string.car_adding_step) + " " + (step + 1) + "/3",
                    ((TextView) steps.findViewById(R.id.headerCounter)).getText().toString());
            idle(5);
            assertEquals(step, steps.currentStep);
            CarRoutes.stepDone(host.server, VIN);
            idle(5);
        }

        // Only after the third step does the final screen open; its name field is filled from the
        // loaded profile.
        ScreenCarAddingFinal fin = (ScreenCarAddingFinal) host.next();
        host.until("the profile", () -> ((TextView) fin.findViewById(R.id.nameEdt)).getText().toString().equals("Ivan"));
        ((EditText) fin.findViewById(R.id.plateEdt)).setText("x777xx77");
        fin.findViewById(R.id.backToProfileButton).performClick();
        host.until("the save", fin::isFinishing);
        RecordedRequest put = host.server.last("PUT", "/api/v1/vehicles/" + vehicleId);
        // The plate typed as "x777xx77" reaches the server uppercased and spaced as "X 777 XX 77".
        assertEquals("X 777 XX 77", JsonParser.parseString(put.getBody().readUtf8()).getAsJsonObject().get("plate_number").getAsString());
        assertNotNull(host.server.last("PUT", "/api/MobileUser"));

        CarListScreen after = host.launch(CarListScreen.class);
        host.until("the new car", () -> rows(after).size() == 5);
        // The new car's row sits at index 1 and shows the formatted plate.
        assertEquals("X 777 XX 77", text(rows(after).get(1), R.id.carNumber));
    }

    /**
     * An unknown vehicle id makes both the load and the save fail; each failure shows one toast,
     * so the count reaches 2.
     */
    @Test
    public void theLastStepTellsARefusedLoadAndARefusedSaveAndLetsTheUserSaveAgain() {
        host.signIn();
        App.vehicleId = "no-such-car";
        ScreenCarAddingFinal fin = host.launch(ScreenCarAddingFinal.class);
        String refused = fin.getString(R.string.something_gone_wrong);
        host.until("the refused load", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        Button save = fin.findViewById(R.id.backToProfileButton);
        save.performClick();
        // Waiting for the button to be enabled as well shows the save has finished and the user
        // may press it again.
        host.until("the refused save", () -> ShadowToast.shownToastCount() == 2 && save.isEnabled());
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals(fin.getString(R.string.button_save), save.getText().toString());
        assertFalse(fin.isFinishing());
    }

    /**
     * Returns the title of the newest alert dialog, or null when none has been shown.
     */
    private String alertTitle() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : shadowOf(alert).getTitle().toString();
    }

    /**
     * A VIN may not contain O, as in the VIN standard, so appending it shows a toast and the text
     * keeps its sixteen characters.
     */
    @Test
    public void theVinKeepsToItsAlphabetAndUnknownOrOwnCarsAreReported() {
        host.signIn();
        ScreenVIN screen = host.launch(ScreenVIN.class);
        EditText vin = screen.findViewById(R.id.VINEdt);
        Button save = screen.findViewById(R.id.saveScheduleButton);
        vin.setText("JAANLR85EH710000");
        vin.append("O");
        assertEquals(screen.getString(R.string.car_adding_vin_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals("JAANLR85EH710000", vin.getText().toString());
        assertFalse(save.isEnabled());

        // A well-formed VIN that the backend does not know brings the not-found dialog and
        // relabels the button "continue".
        vin.setText("JAANLR85EH7199999");
        save.performClick();
        host.until("the unknown VIN reply", () -> save.isEnabled());
        assertEquals(screen.getString(R.string.car_adding_car_not_found_title), alertTitle());
        assertEquals(screen.getString(R.string.button_continue), save.getText().toString());

        // The VIN ending 0001 is already the user's own car, so the screen shows an error dialog
        // and starts no activity.
        vin.setText("JAANLR85EH7100001");
        save.performClick();
        host.until("the own car reply", () -> save.isEnabled());
        assertEquals(screen.getString(R.string.car_auth_authorized_error_title), alertTitle());
        assertEquals(null, shadowOf(host.app).getNextStartedActivity());
        vin.setText("");
        assertFalse(save.isEnabled());
    }

    /**
     * With the tokens cleared before the click, the wake-up request fails; the button is disabled
     * while the request runs and comes back enabled with its label after the toast.
     */
    @Test
    public void aRefusedWakeUpLetsTheUserTryAgain() {
        host.signIn();
        App.carVin = VIN;
        App.vehicleId = vehicle().get("vehicle_id").getAsString();
        host.server.backend.tokens.clear();
        CarAddingVinSuccessScreen screen = host.launch(CarAddingVinSuccessScreen.class);
        Button wakeUp = screen.findViewById(R.id.wake_up_button);
        wakeUp.performClick();
        assertFalse(wakeUp.isEnabled());
        host.until("the refusal", wakeUp::isEnabled);
        assertEquals(screen.getString(R.string.something_gone_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.car_adding_wake_up_button), wakeUp.getText().toString());
    }

    @Test
    public void aStatusCheckTheServerRefusesAfterTheWakeUpLetsTheUserTryAgain() throws Exception {
        host.signIn();
        App.carVin = VIN;
        App.vehicleId = vehicle().get("vehicle_id").getAsString();
        CarAddingVinSuccessScreen screen = host.launch(CarAddingVinSuccessScreen.class);
        Button wakeUp = screen.findViewById(R.id.wake_up_button);
        wakeUp.performClick();
        // signed out once the car is woken, before the app asks for its connection
        for (int i = 0; i < 2000 && host.server.last("GET", ".*/commands/wake-up") == null; i++) Thread.sleep(10);
        // The loop above waits up to 2000 × 10 ms, or 20 s of real time, for the wake-up GET.
        // Clearing the tokens only after it makes just the following connection-status check fail.
        host.server.backend.tokens.clear();
        host.until("the refusal", wakeUp::isEnabled);
        assertEquals(screen.getString(R.string.something_gone_wrong), ShadowToast.getTextOfLatestToast());
        assertNotNull(host.server.last("GET", ".*/connection-status"));
    }

    /**
     * The step timer begins between 61 and 120 seconds. After 60 s it shows secondsLeft − 60 and
     * nothing has started; after another 60 s it has run out and the failure screen opens.
     */
    @Test
    public void aStepNotDoneIn120SecondsEndsOnTheFailureScreenWithItsWaysOut() throws Exception {
        host.signIn();
        App.vehicleId = vehicle().get("vehicle_id").getAsString();
        CarAddingScreen steps = host.launch(CarAddingScreen.class);
        TextView timeLeft = steps.findViewById(R.id.timeCounterText);
        // Every non-digit is stripped from the label, leaving only the seconds.
        int secondsLeft = Integer.parseInt(timeLeft.getText().toString().replaceAll("\\D", ""));
        assertTrue(secondsLeft > 60 && secondsLeft <= 120);
        idle(60);
        assertEquals(steps.getString(R.string.car_adding_time_left, secondsLeft - 60), timeLeft.getText().toString());
        assertEquals(null, shadowOf(host.app).getNextStartedActivity());
        idle(60);

        CarAddingFailureScreen failure = (CarAddingFailureScreen) host.next();
        assertTrue(steps.isFinishing());
        // The retry button restarts the steps screen and cancel returns to the car list; the phone
        // and email labels open dial and send-to intents built from their own text.
        failure.findViewById(R.id.failure_button).performClick();
        assertEquals(CarAddingScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
        failure.findViewById(R.id.cancel_button).performClick();
        assertEquals(CarListScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
        TextView phone = failure.findViewById(R.id.phone_text);
        phone.performClick();
        Intent dial = host.nextStartedIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone.getText(), dial.getDataString());
        TextView email = failure.findViewById(R.id.email_text);
        email.performClick();
        Intent mail = host.nextStartedIntent();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(email.getText().toString(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void anAuditorAddsACarByAuditAndEndsTheAudit() throws Exception {
        host.signIn();
        // With the auditor setting stored and the user's cars cleared, the list has three rows,
        // and row 2 is the add-new entry.
        host.settings().storage.saveString("PlantAuditor", "ROLE");
        host.settings().storage.removeKey("POLLS_SHOWN_VERSION");
        host.server.backend.cars.clear();
        // The controller is kept so the test can pause and resume the list to reload it, and
        // destroy it at the end.
        ActivityController<CarListScreen> controller = Robolectric.buildActivity(CarListScreen.class).setup();
        CarListScreen list = controller.get();
        host.until("the empty list", () -> rows(list).size() == 3);
        assertEquals(list.getString(R.string.dashboard_add_new), text(rows(list).get(2), R.id.carName));
        rows(list).get(2).findViewById(R.id.linearLayout).performClick();

        ScreenVIN vinScreen = (ScreenVIN) host.next();
        ((EditText) vinScreen.findViewById(R.id.VINEdt)).setText(VIN);
        vinScreen.findViewById(R.id.saveScheduleButton).performClick();
        // The audit start POST carries the VIN, and its reply gives the task id that the state
        // polls use.
        host.until("the audit task", () -> vinScreen.currentTaskId != null);
        assertEquals(VIN, JsonParser.parseString(host.server.last("POST", "/api/tc/audit/start").getBody().readUtf8())
                .getAsJsonObject().get("vin").getAsString());
        // While the vehicle is offline the polls keep the VIN screen open.
        idle(3);
        String statePath = "/api/tc/audit/start/" + vinScreen.currentTaskId + "/state";
        host.until("a poll of the task", () -> host.server.last("GET", statePath) != null);
        assertFalse(vinScreen.isFinishing());

        // Marking the vehicle online lets the next poll end the audit; the screen finishes and
        // leaves the VIN in App.note.
        CommandRoutes.state(vehicle()).addProperty("is_online", true);
        idle(3);
        host.until("the audit", vinScreen::isFinishing);
        assertEquals(VIN, App.note);

        // On reload the audited car shows at row 2 and an end-audit row at row 3.
        controller.pause().resume();
        host.until("the audited car", () -> rows(list).size() == 4);
        assertEquals("ISUZU ELF", text(rows(list).get(2), R.id.carName));
        assertEquals(list.getString(R.string.audit_end), text(rows(list).get(3), R.id.carName));
        rows(list).get(3).findViewById(R.id.linearLayout).performClick();
        // the car and its row leave the list when it reloads (a refresh may be running first)
        host.until("the end of the audit", () -> {
            idle(1);
            return rows(list).stream().map(r -> r.findViewById(R.id.carName)).noneMatch(name -> name != null
                    && List.of("ISUZU ELF", list.getString(R.string.audit_end)).contains(((TextView) name).getText().toString()));
        });
        // The stop POST carries the same VIN, and a toast confirms the audit has ended.
        assertEquals(VIN, JsonParser.parseString(host.server.last("POST", "/api/tc/audit/stop").getBody().readUtf8())
                .getAsJsonObject().get("vin").getAsString());
        assertEquals(list.getString(R.string.audit_ended), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    /**
     * Save is pressed without typing, so the preset App.carVin is sent; that car is already
     * connected, so the audit is refused.
     */
    @Test
    public void anAuditOfAConnectedCarIsRefusedAndOneThatNeverAnswersTimesOut() {
        host.signIn();
        host.settings().storage.saveString("PlantAuditor", "ROLE");
        App.carVin = "JAANLR85EH7100001";
        ScreenVIN screen = host.launch(ScreenVIN.class);
        Button save = screen.findViewById(R.id.saveScheduleButton);
        save.performClick();
        host.until("the refusal", save::isEnabled);
        assertEquals(screen.getString(R.string.audit_car_already_connected_error), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.VINEdt)).setText(VIN);
        save.performClick();
        host.until("the audit task", () -> screen.currentTaskId != null);
        // The seed car never comes online. At 297 s save is still disabled, and 3 s more reaches
        // 300 s, which brings the timeout toast and enables save again without closing the screen.
        idle(297);
        assertFalse(save.isEnabled());
        idle(3);
        assertEquals(screen.getString(R.string.request_timeout), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isEnabled());
        assertFalse(screen.isFinishing());
    }
}
