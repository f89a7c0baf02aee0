package app.squadron.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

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
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowWebView;

import app.squadron.TestHost;
import app.squadron.handlers.AuthFragment;
import app.squadron.isuzu.R;

@RunWith(RobolectricTestRunner.class)
public class AuthScreenTest {

    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void aKnownUserSignsInWithPhoneEmailCodeAndPin() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(host.app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        AuthScreen screen = host.launch(AuthScreen.class);
        assertEquals(BoardingScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
        AuthFragment fragment = screen.getLoginFragment();
        fragment.phoneEdit.append("9000000001");
        fragment.emailEdit.setText("driver@mail.example");
        fragment.continueButton.performClick();
        host.until("the code step", () -> screen.getScreenState() == 2);
        type(screen, host.server.backend.users.get(0).get("code").getAsString());
        host.until("the PIN step", () -> screen.getScreenState() == 3);
        type(screen, "123456");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        browse(screen);
        assertEquals(CarListScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
        assertEquals("user-1", host.settings().storage.getString("USER_ID"));
        assertNotNull(host.server.last("POST", "/api/Push/user-device"));
    }

    /** Types on the screen's keypad. */
    private static void type(AuthScreen screen, String digits) {
        int[] keys = {R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
                R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9};
        View root = screen.getLoginFragment().getView();
        for (char digit : digits.toCharArray()) root.findViewById(keys[digit - '0']).performClick();
    }

    /**
     * The browser behind the hidden WebView: it loads the page the app asked for, runs the app's
     * script (fill in Username and Password, submit) and hands the answer to the WebViewClient: a
     * redirect to the app's scheme, or the page again.
     */
    private void browse(AuthScreen screen) throws Exception {
        host.until("the login page to load", () -> {
            try {
                return shadowOf(screen.getWebView()).getLastLoadedUrl() != null;
            } catch (RuntimeException notYet) {
                return false;
            }
        });
        WebView view = screen.getWebView();
        ShadowWebView web = shadowOf(view);
        String url = web.getLastLoadedUrl();
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        browser.newCall(new Request.Builder().url(url).build()).execute().close();
        while (!web.wasDestroyCalled()) {
            web.getWebViewClient().onPageFinished(view, url);
            String script = web.getLastEvaluatedJavascript();
            if (web.wasDestroyCalled() || script == null) return;
            Matcher values = Pattern.compile("\\.value = (\"(?:[^\"\\\\]|\\\\.)*\")").matcher(script);
            FormBody.Builder form = new FormBody.Builder();
            for (String field : new String[]{"Username", "Password"}) {
                assertTrue(values.find());
                form.add(field, JsonParser.parseString(values.group(1)).getAsString());
            }
            try (Response answer = browser.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
                if (answer.isRedirect()) {
                    web.getWebViewClient().shouldOverrideUrlLoading(view, answer.header("Location"));
                    return;
                }
            }
        }
    }
}
