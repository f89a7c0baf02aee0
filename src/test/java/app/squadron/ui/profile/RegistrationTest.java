/*
 * Drives RegistrationFinalScreen, which AuthScreen opens once a signed-in user has no local PIN.
 * The form has three blocks advanced by the next button, and the third press sends everything to
 * the fake server and starts AuthScreen. The header's back arrow steps through the blocks without
 * losing typed values. A refused save leaves the form ready to submit again, and skipping goes to
 * the car list. Fields are filled through ProfileField.applyValue rather than keystrokes.
 */
package app.squadron.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.squadron.TestHost;
import app.squadron.api.BusEvent;
import app.squadron.isuzu.R;
import app.squadron.ui.AuthScreen;
import app.squadron.ui.BlockHeader;
import app.squadron.ui.CarListScreen;
import app.squadron.ui.RegistrationFinalScreen;
import app.squadron.ui.profile.widgets.ProfileField;

/** The registration form a new user gets after signing in: three steps saved, or skipped. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Rule
    public final TestHost host = new TestHost();

    /** A new user's sign-in: the code was for a user without a PIN, and the sign-in went through. */
    private RegistrationFinalScreen afterNewUsersSignIn() throws Exception {
        // Puts AuthScreen in screen 2 and posts event 44, which must move it to state 4. It then
        // signs in again and drops the local "PIN" key, so proceedAfterAuth opens the registration
        // form; host.next() returns it.
        host.signIn();
        AuthScreen auth = host.launch(AuthScreen.class);
        auth.setScreen(2);
        EventBus.getDefault().post(new BusEvent(44));
        assertEquals(4, auth.getScreenState());
        host.signIn();
        host.settings().storage.removeKey("PIN");
        auth.proceedAfterAuth();
        return (RegistrationFinalScreen) host.next();
    }

    /**
     * applyValue sets the field's value in one call, with no keyboard.
     */
    private static void type(RegistrationFinalScreen form, int field, String value) {
        ((ProfileField) form.findViewById(field)).applyValue(value);
    }

    @Test
    public void theThreeStepsAreSaved() throws Exception {
        RegistrationFinalScreen form = afterNewUsersSignIn();
        type(form, R.id.name_input, "Oleg");
        type(form, R.id.surname_input, "Smirnov");
        type(form, R.id.middle_name_input, "Petrovich");
        form.findViewById(R.id.birthday_label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months start at zero, so (1988, 6, 9) is 9 July: shown as "09.07.1988" and sent as
        // "1988-07-09T00:00:00".
        picker.updateDate(1988, 6, 9);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("09.07.1988", ((TextView) form.findViewById(R.id.birthday_value)).getText().toString());

        // Each next press hides the current block and shows the following one.
        form.findViewById(R.id.next_button).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.data_block_2).getVisibility());
        type(form, R.id.drive_licence_number, "77 01 654321");
        form.findViewById(R.id.next_button).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.data_block_3).getVisibility());
        type(form, R.id.passport_number, "4511 654321");
        type(form, R.id.passport_issuer, "OVD");
        form.findViewById(R.id.next_button).performClick();

        // The third press saves and starts AuthScreen with CODE "0" and isEdit set.
        Intent signIn = host.nextStartedIntent();
        assertEquals(AuthScreen.class.getName(), signIn.getComponent().getClassName());
        assertEquals("0", signIn.getStringExtra("CODE"));
        assertTrue(signIn.getBooleanExtra("isEdit", false));
        JsonObject user = host.server.backend.users.get(0);
        assertEquals("Oleg", user.get("firstName").getAsString());
        assertEquals("1988-07-09T00:00:00", user.get("birthday").getAsString());
        // The middle name and document fields go in a nested documents object, while first name
        // and birthday stay top-level.
        JsonObject documents = user.getAsJsonObject("documents");
        assertEquals("Petrovich", documents.get("middleName").getAsString());
        assertEquals("77 01 654321", documents.get("drivingLicenseNumber").getAsString());
        assertEquals("4511 654321", documents.get("passportNumber").getAsString());
        assertEquals("OVD", documents.get("passportIssuer").getAsString());
    }

    @Test
    public void theHeadersBackArrowStepsBackWithTheTypedFieldsKept() throws Exception {
        RegistrationFinalScreen form = afterNewUsersSignIn();
        // The step header is the container's first child; its back arrow is hidden on block 1.
        BlockHeader header = (BlockHeader) ((ViewGroup) form.findViewById(R.id.container)).getChildAt(0);
        assertEquals(View.GONE, header.backView.getVisibility());
        type(form, R.id.name_input, "Oleg");
        form.findViewById(R.id.next_button).performClick();
        type(form, R.id.drive_licence_number, "77 01 654321");
        form.findViewById(R.id.next_button).performClick();

        // Back from block 3 shows block 2 and hides block 3.
        header.backView.performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.data_block_2).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.data_block_3).getVisibility());
        header.backView.performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.data_block_1).getVisibility());
        // On block 1 the arrow hides again, and the screen does not finish.
        assertEquals(View.GONE, header.backView.getVisibility());
        assertFalse(form.isFinishing());
        // Values typed earlier are kept: the name after going back, the licence after going
        // forward again.
        assertEquals("Oleg", ((ProfileField) form.findViewById(R.id.name_input)).getValue());
        form.findViewById(R.id.next_button).performClick();
        assertEquals("77 01 654321", ((ProfileField) form.findViewById(R.id.drive_licence_number)).getValue());
    }

    @Test
    public void aRejectedSaveLeavesTheFormToSubmitAgain() throws Exception {
        RegistrationFinalScreen form = afterNewUsersSignIn();
        // An expired token makes the save refused.
        host.settings().storage.saveString("expired", "ACCESS_TOKEN");
        // Three presses walk past blocks 1 and 2 to the save; the fields are left empty.
        for (int step = 0; step < 3; step++) form.findViewById(R.id.next_button).performClick();
        host.until("the refusal", () -> form.getString(R.string.something_gone_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the progress bar is hidden again, no POST to the users path is
        // recorded and no activity is started.
        assertEquals(View.GONE, form.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(null, host.server.last("POST", "/mobile-bank/users/.*"));
        assertEquals(null, shadowOf(host.app).getNextStartedActivity());
        // A fresh sign-in restores the token; the form is still on its last block, so one press
        // resubmits and succeeds.
        host.signIn();
        form.findViewById(R.id.next_button).performClick();
        assertEquals(AuthScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
    }

    @Test
    public void skippingGoesToTheCarList() throws Exception {
        // Launched directly, without sign-in; skip starts CarListScreen and finishes the form.
        RegistrationFinalScreen form = host.launch(RegistrationFinalScreen.class);
        form.findViewById(R.id.skip_button).performClick();
        assertEquals(CarListScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }
}
