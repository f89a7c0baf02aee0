/*
 * A JUnit rule around each test. before() snapshots the statics of PROCESS_STATE once, starts a
 * StandInServer, installs the keystore provider and grants the manifest's permissions. after()
 * closes launched activities, then resets EventBus, RxJava's schedulers and those statics, and
 * stops the server. In between, tests drive activities with launch, next and nextStartedIntent,
 * wait with until, and seed a signed-in user with signIn.
 */
package app.squadron;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import androidx.biometric.BiometricPrompt;

import com.vk.api.sdk.VK;

import app.database.SettingsManager;
import app.database.SharedPrefsStorage;
import app.squadron.Network.SignalRManager;
import app.squadron.ui.AuthScreen;
import app.squadron.ui.ScreenFuelDrain;
import app.squadron.ui.ScreenImpact;
import app.squadron.ui.ScreenRefuelling;
import app.squadron.ui.ScreenSpeeding;
import app.squadron.ui.history.ActivityRouteMap;
import server.AndroidKeyStoreProvider;
import server.StandInServer;

/**
 * The host side of a test: the stand-in server around each test, the permissions the manifest
 * asks for granted, activities started as the app starts them, and waits that run the app's main
 * looper until what the test expects has happened.
 */
public final class TestHost extends ExternalResource {

    /**
     * Classes whose static fields hold the state of the app's process (and of the device's
     * services) that a new process would not have. Robolectric keeps them from test to test in a
     * sandbox.
     */
    private static final Class<?>[] PROCESS_STATE = {App.class, SignalRManager.class, AuthScreen.class,
            ActivityRouteMap.class, ScreenRefuelling.class, ScreenFuelDrain.class, ScreenSpeeding.class,
            ScreenImpact.class, BiometricPrompt.class, VK.class};
    /** Their static fields' values as the first test found them, which each test leaves them with. */
    private static Map<Field, Object> initial;

    public StandInServer server;
    public Application app;
    /** Activities launched in this test, closed (paused, stopped, destroyed) after it. */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        // initial is static, so only the first test takes the snapshot, and every later test is
        // restored to it.
        if (initial == null) {
            initial = new HashMap<>();
            // Only fields that are static but not final pass the mask, because both bits are kept
            // and only STATIC alone matches; static finals are skipped since reflection cannot set
            // them back.
            for (Class<?> type : PROCESS_STATE)
                for (Field field : type.getDeclaredFields())
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == Modifier.STATIC) {
                        field.setAccessible(true);
                        initial.put(field, field.get(null));
                    }
        }
        // Waits while the last test's server lets the port go.
        for (long end = System.currentTimeMillis() + 5_000; server == null; Thread.sleep(100)) {
            // Retries every 100 ms for up to 5 s, on BindException only; the loop ends once a
            // start succeeds and server is set.
            try {
                server = new StandInServer().start();
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        AndroidKeyStoreProvider.install();
        app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Override
    protected void after() {
        try {
            // Each activity is paused, stopped and destroyed in launch order; a failure is
            // printed, not thrown, so the rest are still closed and the reset below still runs.
            for (ActivityController<?> controller : launched) {
                try {
                    controller.pause().stop().destroy();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // The next test starts as a new process would: its App registers its bus subscribers
            // anew, this test's RxJava work (polls, delays) cannot reach its server, and the
            // process's statics are as the first test found them.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // With defaultInstance null, EventBus.getDefault() creates a new bus and the old
            // subscribers are gone.
            bus.set(null, null);
            io.reactivex.rxjava3.schedulers.Schedulers.shutdown();
            // shutdown stops RxJava's standard schedulers and start brings them back on new
            // threads, so work scheduled in this test does not carry over.
            io.reactivex.rxjava3.schedulers.Schedulers.start();
            for (Map.Entry<Field, Object> field : initial.entrySet()) field.getKey().set(null, field.getValue());
        } catch (Exception e) {
            // Reflection's checked exceptions become unchecked, as after() cannot throw them.
            throw new RuntimeException(e);
        } finally {
            try {
                // Stopped in finally so it runs even if the reset failed; an exception here
                // replaces one thrown above.
                server.stop();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public SettingsManager settings() {
        // Each call builds a new manager over the app's shared preferences; managers over the same
        // app share their values.
        return new SettingsManager(new SharedPrefsStorage(app));
    }

    /**
     * Leaves the app as a user who signed in before would: an access token that the stand-in
     * server issued for its seed user, the user id, the phone number and PIN (the seed's), the
     * onboarding, new-features and polls pages already shown.
     */
    public void signIn() {
        // Values come from the first seed user, so the stored phone and PIN match what the server
        // holds for it.
        com.google.gson.JsonObject user = server.backend.users.get(0);
        SettingsManager settings = settings();
        settings.storage.saveString(server.backend.issueToken(user), "ACCESS_TOKEN");
        settings.storage.saveString(user.get("id").getAsString(), "USER_ID");
        settings.storage.saveString(user.get("phone").getAsString(), "NUMBER");
        settings.storage.saveString(user.get("pin").getAsString(), "PIN");
        settings.setFlag(true, "BOARDING_HAS_SHOWN");
        settings.storage.saveInt(1, "NEW_FEATURES_SHOWN_VERSION");
        settings.storage.saveInt(1, "POLLS_SHOWN_VERSION");
    }

    /**
     * Waits until the telemetry hub is connected and has asked for the car's readings: SignalR
     * can't stop a hub still connecting, and the hub sends an online car's readings on that ask.
     */
    public void untilTheHubIsUp() throws InterruptedException {
        until("the telemetry hub", () -> {
            try {
                // hubConnection is a private static of SignalRManager, read again on every poll
                // since it may not exist yet.
                Field hub = SignalRManager.class.getDeclaredField("hubConnection");
                hub.setAccessible(true);
                com.microsoft.signalr.HubConnection connection = (com.microsoft.signalr.HubConnection) hub.get(null);
                // Null until the connection exists, and only CONNECTED counts, not a state still
                // on its way.
                return connection != null && connection.getConnectionState() == com.microsoft.signalr.HubConnectionState.CONNECTED;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // CONNECTED alone doesn't show the readings were asked for; the 300 ms pause and the idle
        // after it give that ask and the main-thread work it posts time to run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drags a pull-to-refresh layout down and lets go. */
    public static void pull(View swipe) {
        // All three events share the down time; event times step 0, 50 and 100 ms, and y goes 10,
        // 300, 400 at x 100, a 390 px drag down.
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public void until(String what, BooleanSupplier condition) {
        // Each round first runs the main looper's pending tasks, then checks, then sleeps 20 ms so
        // background threads can post more; 20 s allows about 1000 rounds.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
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
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Remembered so after() closes it even when the test fails.
        launched.add(controller);
        T activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** The intent of the next activity the app starts (waiting for it), without starting it. */
    public Intent nextStartedIntent() {
        // A one-slot array, since the lambda can only capture effectively final locals but may
        // write into them.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so successive calls return
        // successive starts.
        until("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next activity the app starts, created and resumed. */
    public Activity next() throws ClassNotFoundException {
        Intent intent = nextStartedIntent();
        // Only explicit intents carry a component; an implicit one fails here.
        assertNotNull(intent.getComponent());
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Whether the view or one of its descendants is a TextView showing exactly the text. */
    public static boolean shows(View view, String text) {
        // An exact, case-sensitive match of the shown text; toString flattens any spans.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        // Searches depth first, and the first match anywhere below stops the search.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
