/*
 * Launches the app's launcher activity in Robolectric with a StandInServer running, then keeps
 * creating each activity the app starts until none follows or ten are reached, and draws the last
 * one into a PNG. nextStarted runs the main looper and polls the app's queue of started
 * activities, and that queue is what carries control from one activity to the next.
 */
package app.squadron;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.AndroidKeyStoreProvider;
import server.StandInServer;

/**
 * The start, not a test: runs the app in Robolectric, its Android host. Run it by name:
 * {@code mvn -B test -Dtest=Start}. It starts the stand-in server, lets Robolectric create App
 * and launch the activity of the launcher intent with the permissions the manifest asks for
 * granted, follows each activity that the app starts, prints each one reached and saves a
 * screenshot of the last one to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * Native graphics mode makes drawing produce real pixels; the qualifier sets a 360x640 dp
     * xhdpi screen, 720x1280 px at the 2x density.
     */
    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().start();
        AndroidKeyStoreProvider.install();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // requestedPermissions is only filled in when GET_PERMISSIONS is passed.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = null;
            // The cap of ten ends a chain of activities that keep starting one another.
            for (int reached = 0; intent != null && reached < 10; reached++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).setup().get();
                System.out.println("Reached " + type.getName());
                intent = nextStarted(app);
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // A relative path, resolved against the working directory, which under Maven is the
            // project directory.
            File file = new File("target/start.png");
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot of " + activity.getClass().getName() + " in " + file.getAbsolutePath());
        } finally {
            // Runs even when a launch fails, so the server is always stopped.
            server.stop();
        }
    }

    /** The next activity the app starts within a few seconds (answers from the server included), or null. */
    private static Intent nextStarted(Application app) throws InterruptedException {
        // Up to 50 tries with 100 ms pauses, about five seconds in all.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Taking the intent off Robolectric's queue means each started activity is followed
            // only once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        return null;
    }
}
