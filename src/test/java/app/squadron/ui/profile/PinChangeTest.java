package app.squadron.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.squadron.TestHost;
import app.squadron.handlers.PinFragment;
import app.squadron.handlers.PinSuccessFragment;
import app.squadron.isuzu.R;
import app.squadron.ui.ChangePinScreen;
import app.squadron.ui.OldProfileScreen;
import app.squadron.ui.ScreenNewPIN;

/** Changing the PIN from the profile: a code mailed to the user, then the new PIN twice. */
@RunWith(RobolectricTestRunner.class)
public class PinChangeTest {

    @Rule
    public final TestHost host = new TestHost();

    /** Taps the digits on the keypad of the screen's PIN fragment. */
    private static void tap(View pad, String digits) {
        // The array is indexed by digit value, so digit - '0' turns '2' into 2 and taps number2. A
        // non-digit character would index out of range.
        int[] keys = {R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4, R.id.number5,
                R.id.number6, R.id.number7, R.id.number8, R.id.number9};
        for (char digit : digits.toCharArray()) pad.findViewById(keys[digit - '0']).performClick();
    }

    /**
     * The wait for "code" must come before any tap, because the tests read the code from the user
     * record right after this returns.
     */
    private ScreenNewPIN openFromProfile(JsonObject user) throws Exception {
        host.signIn();
        OldProfileScreen profile = host.launch(OldProfileScreen.class);
        ProfileTest.row(profile, ProfileTest.rowOf(profile, R.string.profile_change_pin)).performClick();
        ScreenNewPIN screen = (ScreenNewPIN) host.next();
        host.until("the mailed code", () -> user.has("code"));
        return screen;
    }

    /**
     * The header text shows which step the fragment is on, so tests compare it with the new,
     * repeat and not-match strings.
     */
    private static String header(ScreenNewPIN screen) {
        return ((TextView) screen.pinFragment.getView().findViewById(R.id.headerText)).getText().toString();
    }

    @Test
    public void theMailedCodeAllowsANewPinEnteredTwice() throws Exception {
        JsonObject user = host.server.backend.users.get(0);
        ScreenNewPIN screen = openFromProfile(user);
        tap(screen.pinFragment.getView(), user.get("code").getAsString());
        // Type 42 is the new-PIN step that the later header checks assume.
        host.until("the new PIN step", () -> screen.pinFragment.type == 42);
        assertEquals(host.app.getString(R.string.login_screen_pin_new), header(screen));

        tap(screen.pinFragment.getView(), "246810");
        screen.pinFragment.continueButton.performClick();
        assertEquals(host.app.getString(R.string.login_screen_pin_repeat), header(screen));
        // "246811" differs from "246810" only in its last digit, so this must bring the mismatch
        // toast and a return to the new-PIN step.
        tap(screen.pinFragment.getView(), "246811");
        screen.pinFragment.continueButton.performClick();
        assertEquals(host.app.getString(R.string.login_screen_pin_notmatch), ShadowToast.getTextOfLatestToast());
        assertEquals(host.app.getString(R.string.login_screen_pin_new), header(screen));

        tap(screen.pinFragment.getView(), "246810");
        screen.pinFragment.continueButton.performClick();
        tap(screen.pinFragment.getView(), "246810");
        screen.pinFragment.continueButton.performClick();
        // The screen finishing marks the end of the change, and only then are the toast, the
        // server pin and the stored "PIN" checked.
        host.until("the PIN changed", screen::isFinishing);
        assertEquals(host.app.getString(R.string.login_screen_pin_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("246810", user.get("pin").getAsString());
        assertEquals("246810", host.settings().storage.getString("PIN"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        JsonObject user = host.server.backend.users.get(0);
        ScreenNewPIN screen = openFromProfile(user);
        String code = user.get("code").getAsString();
        // The guess always differs from the real code: "000000" is used unless that is the code
        // itself, in which case "111111" is used.
        tap(screen.pinFragment.getView(), code.equals("000000") ? "111111" : "000000");
        host.until("the refusal", () -> host.app.getString(R.string.login_screen_wrong_code).equals(ShadowToast.getTextOfLatestToast()));
        // Type 2 means the fragment stayed on the code step after the refusal.
        assertEquals(2, screen.pinFragment.type);
        assertEquals(user.get("pin").getAsString(), host.settings().storage.getString("PIN"));
    }

    @Test
    public void changePinScreenTakesTheCurrentPinThenTheNewOneTwiceAndStoresIt() {
        // Seeds the stored current PIN before launch, so "123456" is the PIN the first step
        // accepts.
        host.settings().storage.saveString("123456", "PIN");
        ChangePinScreen screen = host.launch(ChangePinScreen.class);
        PinFragment pin = (PinFragment) screen.currentFragment;
        View pad = pin.getView();
        TextView header = pad.findViewById(R.id.headerPIN);
        tap(pad, "111111");
        assertEquals(host.app.getString(R.string.login_screen_wrong_pin), ShadowToast.getTextOfLatestToast());
        assertEquals("Enter current PIN code", header.getText().toString());
        tap(pad, "123456");
        assertEquals("Set new PIN code", header.getText().toString());
        tap(pad, "654321");
        assertEquals("Repeat new PIN code", header.getText().toString());
        tap(pad, "654320");
        assertEquals(host.app.getString(R.string.login_screen_pin_notmatch), ShadowToast.getTextOfLatestToast());
        assertEquals("Set new PIN code", header.getText().toString());
        tap(pad, "654321");
        tap(pad, "654321");
        // Runs posted main-looper work so that the switch to PinSuccessFragment has happened
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.currentFragment instanceof PinSuccessFragment);
        assertEquals("654321", host.settings().storage.getString("PIN"));
        screen.findViewById(R.id.backToProfileButton).performClick();
        assertTrue(screen.isFinishing());
    }
}
