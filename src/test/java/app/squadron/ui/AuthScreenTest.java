/*
 * Drives the sign-in screen under Robolectric against the fake backend held by the TestHost rule.
 * Each test launches AuthScreen, types into the login fragment's fields and keypad, and waits with
 * host.until for the screen state to change. It then checks the started intents, the stored
 * settings and the requests the fake server recorded. The helpers run in a fixed order:
 * firstLaunch, toCodeStep, the code read from the backend's user record, PIN typing, then logIn,
 * which acts as the browser behind the hidden login WebView.
 */
package app.squadron.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.biometric.BiometricPrompt;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.squadron.App;
import app.database.DatabaseSaveHelper;
import app.squadron.TestHost;
import app.squadron.handlers.AuthFragment;
import app.squadron.isuzu.R;

/** Sign-in by phone and e-mail, the code, the PIN, biometric unlock and demo mode (AuthScreen). */
@RunWith(RobolectricTestRunner.class)
public class AuthScreenTest {

    /**
     * A fresh TestHost per test gives each test its own app, settings store and fake server, and
     * the tests read and change its backend collections directly.
     */
    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void aKnownUserSignsInWithPhoneEmailCodeAndPin() throws Exception {
        // Biometrics are turned off so that a successful login goes straight to the car list
        // instead of stopping at the biometric offer that signingInOffersBiometricUnlock expects.
        noBiometrics();
        AuthScreen screen = firstLaunch();
        // The phone is typed as ten digits, while the backend record is matched by the same digits
        // with a leading 7, which is the form code() looks up.
        toCodeStep(screen, "9000000001", "driver@mail.example");
        type(screen.getLoginFragment().getView(), code("79000000001"));
        // State 3 is the PIN entry for a user the server already knows; typing the six code digits
        // is enough to submit them, with no button press.
        host.until("the PIN step", () -> screen.getScreenState() == 3);
        type(screen.getLoginFragment().getView(), "123456");
        logIn(screen);
        assertEquals(CarListScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
        // The user id and access token stored after login come from the server's answer, and the
        // token must be one the fake backend issued.
        assertEquals("user-1", host.settings().storage.getString("USER_ID"));
        assertTrue(host.server.backend.tokens.containsKey(host.settings().storage.getString("ACCESS_TOKEN")));
        // A first sign-in registers the device for push: the posted body must carry the current
        // instance token, and the backend user ends with exactly one device.
        JsonObject device = JsonParser.parseString(host.server.last("POST", "/api/Push/user-device").getBody().readUtf8()).getAsJsonObject();
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), device.get("firebase_token").getAsString());
        assertEquals(1, host.server.backend.users.get(0).getAsJsonArray("devices").size());
    }

    @Test
    public void aNewUserRegistersAPinAndGoesOnToTheRegistrationForm() throws Exception {
        noBiometrics();
        AuthScreen screen = firstLaunch();
        toCodeStep(screen, "9000000077", "new@mail.example");
        type(screen.getLoginFragment().getView(), code("79000000077"));
        // State 4 is the PIN choice for a phone the server had not seen before.
        host.until("the new PIN step", () -> screen.getScreenState() == 4);
        AuthFragment fragment = screen.getLoginFragment();
        // A mismatched pair shows the not-match toast and leaves the fragment in type 4 for both
        // entries again; only the matching pair goes on to login.
        enterPinTwice(fragment, "111111", "222222");
        assertEquals(screen.getString(R.string.login_screen_pin_notmatch), ShadowToast.getTextOfLatestToast());
        assertEquals(4, fragment.type);
        enterPinTwice(fragment, "111111", "111111");
        logIn(screen);
        assertEquals(RegistrationFinalScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
        // The PIN the new user chose is what the backend now stores for that user.
        assertEquals("111111", user("79000000077").get("pin").getAsString());
    }

    @Test
    public void theCodeStepCountsDownRejectsAWrongCodeAndResends() {
        AuthScreen screen = firstLaunch();
        toCodeStep(screen, "9000000001", "driver@mail.example");
        AuthFragment fragment = screen.getLoginFragment();
        // Two one-second idles show the resend label counting down: it must read some non-digits,
        // a number and " s", and change between the two reads while the button stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String shown = fragment.resendButton.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown.matches("\\D+\\d+ s") && !shown.equals(fragment.resendButton.getText().toString()));
        assertFalse(fragment.resendButton.isEnabled());
        String first = code("79000000001");
        // Types any six digits other than the real code, using 111111 when the real code happens
        // to be 000000.
        type(fragment.getView(), first.equals("000000") ? "111111" : "000000");
        host.until("the wrong code toast", () -> screen.getString(R.string.login_screen_wrong_code).equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the screen on state 2, so the user can type again.
        assertEquals(2, screen.getScreenState());
        // With the two seconds already idled this makes 61 in all, enough for the countdown to end
        // and the label to turn back to the resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(screen.getString(R.string.login_screen_resend), fragment.resendButton.getText().toString());
        fragment.resendButton.performClick();
        // Each code request goes to a path ending in /check, so a count of two proves the resend
        // reached the server, after which the button is disabled again.
        host.until("a second code", () -> host.server.received.stream().filter(r -> r.getPath().endsWith("/check")).count() == 2);
        assertFalse(fragment.resendButton.isEnabled());
    }

    @Test
    public void theNumberStepChecksTheEmailAndTheServerRejectsAnotherUsersEmail() {
        AuthScreen screen = firstLaunch();
        AuthFragment fragment = screen.getLoginFragment();
        fragment.phoneEdit.append("9000000001");
        // An address without a full domain keeps Continue disabled.
        fragment.emailEdit.setText("driver@mail");
        assertFalse(fragment.continueButton.isEnabled());
        fragment.emailEdit.setText("someone@mail.example");
        // The server refuses an e-mail that belongs to a different user than the phone; the screen
        // stays on state 1 and Continue is enabled again for a retry.
        fragment.continueButton.performClick();
        host.until("the rejection", () -> screen.getString(R.string.login_screen_wrong_phone_email).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, screen.getScreenState());
        assertTrue(fragment.continueButton.isEnabled());
    }

    @Test
    public void aReturningUserEntersThePinAndAWrongOneIsRefused() throws Exception {
        noBiometrics();
        // The correct PIN used below, 123456, is the one host.signIn leaves for the signed-in
        // user.
        host.signIn();
        String pushToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // saveString takes the value first and the key second; storing the current push token
        // marks the device as registered, so no user-device post is expected at the end.
        host.settings().storage.saveString(pushToken, "FIREBASE__TOKEN");
        // The needPin extra opens the screen straight on state 6, the PIN entry for a signed-in
        // user.
        AuthScreen screen = host.launch(AuthScreen.class, new Intent(host.app, AuthScreen.class).putExtra("needPin", true));
        assertEquals(6, screen.getScreenState());
        type(screen.getLoginFragment().getView(), "654321");
        // The wrong PIN goes through the same web login, and the screen answers with a toast and
        // keeps the keypad for another try.
        logIn(screen);
        host.until("the wrong PIN toast", () -> screen.getString(R.string.login_screen_wrong_pin).equals(ShadowToast.getTextOfLatestToast()));
        type(screen.getLoginFragment().getView(), "123456");
        logIn(screen);
        assertEquals(CarListScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
        assertNull(host.server.last("POST", "/api/Push/user-device"));
    }

    @Test
    public void anErrorRedirectOfTheLoginIsReportedAndTheScreenStays() {
        noBiometrics();
        host.signIn();
        AuthScreen screen = host.launch(AuthScreen.class, new Intent(host.app, AuthScreen.class).putExtra("needPin", true));
        type(screen.getLoginFragment().getView(), "123456");
        WebView view = loginPage(screen);
        // Calls the client directly with an error redirect to the app's scheme: the client must
        // claim the URL by returning true, show the wrong-PIN toast and stay on state 6.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "exampleandroidapp://callback?error=access_denied"));
        assertEquals(screen.getString(R.string.login_screen_wrong_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(6, screen.getScreenState());
    }

    @Test
    public void aForgottenPinIsReplacedAfterTheCode() throws Exception {
        noBiometrics();
        AuthScreen screen = firstLaunch();
        toCodeStep(screen, "9000000001", "driver@mail.example");
        type(screen.getLoginFragment().getView(), code("79000000001"));
        host.until("the PIN step", () -> screen.getScreenState() == 3);
        AuthFragment fragment = screen.getLoginFragment();
        // On state 3 the resend button acts as the forgotten-PIN action and opens a confirmation
        // dialog, whose positive button starts the reset.
        fragment.resendButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Type 42 is the fragment's mode for entering a replacement PIN after the reset.
        assertEquals(42, fragment.type);
        enterPinTwice(fragment, "654321", "654321");
        logIn(screen);
        assertEquals(CarListScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
        assertEquals("654321", user("79000000001").get("pin").getAsString());
    }

    @Test
    public void signingInOffersBiometricUnlock() throws Exception {
        // Biometrics are left available here, so a successful login stops to offer biometric
        // unlock.
        AuthScreen screen = firstLaunch();
        toCodeStep(screen, "9000000001", "driver@mail.example");
        type(screen.getLoginFragment().getView(), code("79000000001"));
        host.until("the PIN step", () -> screen.getScreenState() == 3);
        type(screen.getLoginFragment().getView(), "123456");
        logIn(screen);
        // The FINGERPRINT_AUTH_ASKED flag is set once the prompt is offered; only after the
        // pending prompt succeeds does the car list start and the encrypted credentials get
        // stored.
        host.until("the biometric prompt", () -> host.settings().getFlag("FINGERPRINT_AUTH_ASKED", false));
        BiometricPrompt.succeedPending();
        assertEquals(CarListScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
        assertTrue(host.settings().hasKey("FINGERPRINT_AUTH_CIPHER_TEXT"));
    }

    @Test
    public void biometricsEnrolledInTheSetUpScreenUnlockTheApp() throws Exception {
        host.signIn();
        BiometricInitScreen setUp = host.launch(BiometricInitScreen.class);
        View keypad = setUp.getWindow().getDecorView();
        // A PIN that differs from the stored one is refused with a toast before any prompt is
        // shown.
        type(keypad, "111111");
        assertEquals(setUp.getString(R.string.login_screen_wrong_pin), ShadowToast.getTextOfLatestToast());
        // The stored PIN is accepted, the prompt succeeds, and the set-up screen finishes.
        type(keypad, "123456");
        BiometricPrompt.succeedPending();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setUp.isFinishing());

        AuthScreen screen = host.launch(AuthScreen.class, new Intent(host.app, AuthScreen.class).putExtra("needPin", true));
        // A failed biometric attempt leaves the PIN entry on state 6; the later success supplies
        // the stored PIN, so logIn completes without any typing.
        BiometricPrompt.failPending();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, screen.getScreenState());
        BiometricPrompt.succeedPending();
        shadowOf(Looper.getMainLooper()).idle();
        logIn(screen);
        assertEquals(CarListScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
    }

    @Test
    public void withNoStoredPinTheSetUpScreenEnrolsTheTypedOne() {
        host.signIn();
        // With no PIN in storage the set-up screen has nothing to check the typed digits against,
        // so it takes them and still enrols.
        host.settings().storage.removeKey("PIN");
        BiometricInitScreen setUp = host.launch(BiometricInitScreen.class);
        type(setUp.getWindow().getDecorView(), "135790");
        BiometricPrompt.succeedPending();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setUp.isFinishing());
        assertTrue(host.settings().hasKey("FINGERPRINT_AUTH_CIPHER_TEXT"));
    }

    @Test
    public void theStartSignsOutButKeepsWhatWasShown() {
        host.signIn();
        // A cached car row is written before the launch and must be gone afterwards, because
        // starting AuthScreen without needPin signs the user out.
        DatabaseSaveHelper cache = new DatabaseSaveHelper(host.app, "car_list");
        ContentValues car = new ContentValues();
        car.put("vehicle_id", "veh-1");
        car.put("online", 1);
        car.put("route", 0);
        cache.getWritableDatabase().insert("car_list", null, car);
        AuthScreen screen = host.launch(AuthScreen.class);
        assertTrue(cache.loadCarItems().isEmpty());
        cache.close();
        assertEquals(1, screen.getScreenState());
        assertFalse(host.settings().hasKey("ACCESS_TOKEN"));
        assertFalse(host.settings().hasKey("PIN"));
        // The onboarding flag survives the sign-out, so unlike firstLaunch no BoardingScreen is
        // started.
        assertTrue(host.settings().getFlag("BOARDING_HAS_SHOWN", false));
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void demoModeShowsTheDemoCarsUntilItsExit() throws Exception {
        AuthScreen screen = host.launch(AuthScreen.class);
        // The demo menu item may start other activities first, so intents are taken in order until
        // the car list appears, and only that one is launched.
        shadowOf(screen).clickMenuItem(R.id.toolbar_demo);
        CarListScreen list = null;
        while (list == null) {
            Intent next = host.nextStartedIntent();
            if (next.getComponent().getClassName().equals(CarListScreen.class.getName()))
                list = host.launch(CarListScreen.class, next);
        }
        View root = list.getWindow().getDecorView();
        assertTrue(TestHost.shows(root, "ISUZU ELF 3.5") && TestHost.shows(root, "ISUZU ELF 9.5"));
        // The exit button leaves demo mode by going back to the sign-in screen.
        root.findViewById(R.id.exitDemo).performClick();
        assertEquals(AuthScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
    }

    /** A launch on a new install: the sign-in screen, with the onboarding opened over it. */
    private AuthScreen firstLaunch() {
        AuthScreen screen = host.launch(AuthScreen.class);
        // On a new install the onboarding is started over the sign-in screen, and the test
        // consumes that intent here.
        assertEquals(BoardingScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
        return screen;
    }

    /**
     * Makes the platform biometric manager report that it cannot authenticate, through
     * Robolectric's shadow.
     */
    private void noBiometrics() {
        ((ShadowBiometricManager) Shadow.extract(host.app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
    }

    private void toCodeStep(AuthScreen screen, String phone, String email) {
        AuthFragment fragment = screen.getLoginFragment();
        fragment.phoneEdit.append(phone);
        fragment.emailEdit.setText(email);
        fragment.continueButton.performClick();
        // State 2 is the code entry, reached only after the server accepts the phone and e-mail.
        host.until("the code step", () -> screen.getScreenState() == 2);
    }

    private JsonObject user(String phone) {
        // Matches the backend user by the full phone; get() fails the test when none matches.
        return host.server.backend.users.stream().filter(u -> u.get("phone").getAsString().equals(phone)).findFirst().get();
    }

    /** The code the server sent to the user, as the user reads it in the message. */
    private String code(String phone) {
        return user(phone).get("code").getAsString();
    }

    /**
     * Each entry is confirmed with Continue: the first sets the PIN and the second repeats it for
     * comparison.
     */
    private static void enterPinTwice(AuthFragment fragment, String pin, String again) {
        type(fragment.getView(), pin);
        fragment.continueButton.performClick();
        type(fragment.getView(), again);
        fragment.continueButton.performClick();
    }

    /** Types on the screen's keypad. */
    private static void type(View root, String digits) {
        int[] keys = {R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
                R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9};
        // Maps each digit to its key by its offset from '0', so '7' presses number7; any non-digit
        // would index outside the array.
        for (char digit : digits.toCharArray()) root.findViewById(keys[digit - '0']).performClick();
    }

    /**
     * The login in the hidden WebView, whose browser side is the host's: it loads the page the app
     * asked for, runs the app's script (fill in Username and Password, submit) and hands the answer
     * to the WebViewClient: a redirect to the app's scheme, or the page again.
     */
    private void logIn(AuthScreen screen) throws Exception {
        WebView[] view = {loginPage(screen)};
        ShadowWebView web = shadowOf(view[0]);
        String url = web.getLastLoadedUrl();
        // Redirects are not followed, so the Location of the final answer can be handed to the
        // WebViewClient instead of being fetched.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        // Fetches the page once, as the WebView would have loaded it, and discards the body.
        browser.newCall(new Request.Builder().url(url).build()).execute().close();
        while (!web.wasDestroyCalled()) {
            // Reporting the page as finished makes the app evaluate its fill-in script; a
            // destroyed view or no script means the app has ended the login.
            web.getWebViewClient().onPageFinished(view[0], url);
            String script = web.getLastEvaluatedJavascript();
            if (web.wasDestroyCalled() || script == null) return;
            // Captures each quoted string assigned to a .value in script order; Gson then reads it
            // as a JSON string literal, so escaped characters come back as plain text.
            Matcher values = Pattern.compile("\\.value = (\"(?:[^\"\\\\]|\\\\.)*\")").matcher(script);
            FormBody.Builder form = new FormBody.Builder();
            // The first two assignments are taken as Username and Password in that order, and
            // fewer than two fails the test.
            for (String field : new String[]{"Username", "Password"}) {
                assertTrue(values.find());
                form.add(field, JsonParser.parseString(values.group(1)).getAsString());
            }
            try (Response answer = browser.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
                // A redirect ends the login by passing its Location to the client, as a browser
                // would; any other answer means the page is shown again, and the loop repeats.
                if (answer.isRedirect()) {
                    web.getWebViewClient().shouldOverrideUrlLoading(view[0], answer.header("Location"));
                    return;
                }
            }
        }
    }

    /** The hidden WebView once it has loaded the login page the app asked for. */
    private WebView loginPage(AuthScreen screen) {
        WebView[] view = new WebView[1];
        host.until("the login page to load", () -> {
            // Idles the main looper 100 ms per try; getWebView may throw before the view exists,
            // which counts as not loaded yet.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                view[0] = screen.getWebView();
                // The page is ready once the view is not destroyed and has loaded some URL.
                return !shadowOf(view[0]).wasDestroyCalled() && shadowOf(view[0]).getLastLoadedUrl() != null;
            } catch (RuntimeException notYet) {
                return false;
            }
        });
        return view[0];
    }
}
