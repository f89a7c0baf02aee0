package app.squadron;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.database.SettingsManager;
import app.database.SharedPrefsStorage;
import server.StandInServer;

/**
 * The host side of a test: the stand-in server around each test, the permissions the manifest
 * asks for granted, activities started as the app starts them, and waits that run the app's main
 * looper until what the test expects has happened.
 */
public final class TestHost extends ExternalResource {

    public StandInServer server;
    public Application app;

    @Override
    protected void before() throws Throwable {
        // Waits while another run on this machine holds the server's port.
        for (long end = System.currentTimeMillis() + 300_000; server == null; Thread.sleep(100)) {
            try {
                server = new StandInServer().start();
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Override
    protected void after() {
        try {
            server.stop();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public SettingsManager settings() {
        return new SettingsManager(new SharedPrefsStorage(app));
    }

    /**
     * Leaves the app as a user who signed in before would: an access token that the stand-in
     * server issued for its seed user, the user id, the phone number and PIN "1234", the
     * onboarding, new-features and polls pages already shown.
     */
    public void signIn() {
        com.google.gson.JsonObject user = server.backend.users.get(0);
        SettingsManager settings = settings();
        settings.storage.saveString(server.backend.issueToken(user), "ACCESS_TOKEN");
        settings.storage.saveString(user.get("id").getAsString(), "USER_ID");
        settings.storage.saveString(user.get("phone").getAsString(), "NUMBER");
        settings.storage.saveString("1234", "PIN");
        settings.setFlag(true, "BOARDING_HAS_SHOWN");
        settings.storage.saveInt(1, "NEW_FEATURES_SHOWN_VERSION");
        settings.storage.saveInt(1, "POLLS_SHOWN_VERSION");
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public void until(String what, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Creates, starts and resumes the activity for the intent, as the system would. */
    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** The intent of the next activity the app starts (waiting for it), without starting it. */
    public Intent nextStartedIntent() {
        Intent[] next = new Intent[1];
        until("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next activity the app starts, created and resumed. */
    public Activity next() throws ClassNotFoundException {
        Intent intent = nextStartedIntent();
        assertNotNull(intent.getComponent());
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }
}
