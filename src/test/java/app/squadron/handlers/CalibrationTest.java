/*
 * Drives CalibrationScreen through TestHost and its fake server, using a car whose unit reports
 * NotConfigured. openCalibration opens the car, waits for the dialog this brings, confirms it, and
 * sets the car online or offline. It then builds the screen from the intent that was started. One
 * test checks the requests in order and the flag kept after Continue; the other fails while
 * offline and retries online.
 */
package app.squadron.handlers;

import static app.squadron.handlers.Screens.text;
import static app.squadron.handlers.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.squadron.TestHost;
import app.squadron.isuzu.R;
import app.squadron.ui.CalibrationScreen;
import server.CommandRoutes;

/**
 * The calibration that the car tab asks for until the unit is configured: for a Ford Transit,
 * which this ISUZU build leaves out of the car list, or for the one car the code names.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own TestHost.
     */
    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void theUnitIsCalibratedAndTheFlagKept() {
        JsonObject car = namedCar();
        String vehicleId = car.get("vehicle_id").getAsString();
        CalibrationScreen screen = openCalibration(car, true);
        // The steps run against the fake server, so the test waits for the presenter to reach DONE
        // instead of asserting right after opening.
        host.until("the end", () -> screen.presenter.state == CalibrationScreen.CalibrationStep.DONE);
        assertEquals(string(R.string.calibration_done), text(view(screen), R.id.calibrationStatus));
        assertEquals(View.GONE, screen.findViewById(R.id.calibrationProgress).getVisibility());
        // Keeps only the calibration's own requests, as "METHOD path", and drops whatever else the
        // car tab fetches meanwhile.
        List<String> sent = host.server.received.stream().map(r -> r.getMethod() + " " + r.getPath())
                .filter(r -> r.matches(".*(/authorization/|initial-config|/accelerator/|/api/v1/commands/[^/]+/state).*"))
                .collect(Collectors.toList());
        String command = "GET /api/v1/commands/cmd-";
        // Seven requests: authorize, initial config and accelerator calibrate are each followed by
        // a poll of the command state, and the initial-config parameters are read before that
        // command is posted.
        assertEquals(7, sent.size());
        assertEquals("POST /car/" + vehicleId + "/commands/authorization/authorize", sent.get(0));
        // The command id comes from the fake server, so only its cmd- prefix is checked.
        assertTrue(sent.get(1).startsWith(command));
        assertEquals("GET /api/v1/vehicles/" + vehicleId + "/initial-config/parameters", sent.get(2));
        assertEquals("POST /api/v1/cars/" + vehicleId + "/commands/initial-config", sent.get(3));
        assertTrue(sent.get(4).startsWith(command));
        assertEquals("POST /car/" + vehicleId + "/commands/accelerator/calibrate", sent.get(5));
        assertTrue(sent.get(6).startsWith(command));
        // By the end the fake server's own car state must read Configured.
        assertEquals("Configured", CommandRoutes.state(car).get("tcuConfigState").getAsString());

        Button button = screen.findViewById(R.id.calibrationButton);
        assertEquals(string(R.string.button_continue), button.getText().toString());
        button.performClick();
        assertTrue(screen.isFinishing());
        // The flag is read with a default of false, so true shows the Continue tap saved it for
        // this vehicle id.
        assertTrue(host.settings().getFlag("CAR_KALIBRATION_STATUS_" + vehicleId, false));
    }

    @Test
    public void aFailedCalibrationCanBeRestarted() {
        JsonObject car = namedCar();
        JsonObject state = CommandRoutes.state(car);
        CalibrationScreen screen = openCalibration(car, false);
        host.until("the failure", () -> screen.presenter.state == CalibrationScreen.CalibrationStep.FAILED);
        assertEquals(string(R.string.calibration_failed), text(view(screen), R.id.calibrationStatus));
        // Offline, the run stops before the initial config is posted, and no flag is saved.
        assertNull(host.server.last("POST", ".*/initial-config"));
        assertFalse(host.settings().getFlag("CAR_KALIBRATION_STATUS_" + car.get("vehicle_id").getAsString(), false));

        // The car goes back online in the fake server's state before the retry, so the second run
        // can reach DONE.
        state.addProperty("is_online", true);
        Button retry = screen.findViewById(R.id.calibrationButton);
        assertEquals(string(R.string.button_retry), retry.getText().toString());
        retry.performClick();
        // progress shows while the commands run
        assertEquals(string(R.string.calibration_authorizing), text(view(screen), R.id.calibrationStatus));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.calibrationProgress).getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        host.until("the end", () -> screen.presenter.state == CalibrationScreen.CalibrationStep.DONE);
    }

    private JsonObject namedCar() {
        JsonObject car = host.server.backend.cars.get(0);
        // Replaces the first backend car's id with this fixed one before the car is opened.
        car.addProperty("vehicle_id", "cc845ad5-5b25-4fdc-80ae-13e2f53e6d07");
        return car;
    }

    /** Opens the car whose unit is not configured and confirms the dialog this brings; the car then stays online or not. */
    private CalibrationScreen openCalibration(JsonObject car, boolean online) {
        // Set before opening, because the car tab decides from the unit's state whether to ask for
        // calibration.
        CommandRoutes.state(car).addProperty("tcuConfigState", "NotConfigured");
        Screens.openCar(host, car);
        host.until("the unit's readings", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.calibration_dialog_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Set only after the dialog is confirmed, so it affects only the calibration commands that
        // follow.
        CommandRoutes.state(car).addProperty("is_online", online);
        // Built from the intent the confirmation started, not by class alone, so the screen gets
        // the extras the app passed.
        return org.robolectric.Robolectric.buildActivity(CalibrationScreen.class, host.nextStartedIntent()).setup().get();
    }

    private String string(int res) {
        return host.app.getString(res);
    }
}
