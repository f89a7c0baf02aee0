/*
 * Tests the launcher activity MainActivity: it routes to AuthScreen with needPin false for a new
 * user and true after a sign-in, asks for storage and fine location before it goes on, and
 * finishes without starting anything when started again while not the task root. Every test starts
 * it from the package's own launch intent.
 */
package app.squadron.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.squadron.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void aNewUserArrivesAtSignIn() {
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        // The package's launch intent resolves to MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        host.launch(MainActivity.class, launcher);
        Intent next = host.nextStartedIntent();
        assertEquals(AuthScreen.class.getName(), next.getComponent().getClassName());
        // getBooleanExtra with a default of false cannot tell a missing extra from false; either
        // one passes here.
        assertFalse(next.getBooleanExtra("needPin", false));
    }

    @Test
    public void itAsksForStorageAndLocationAndGoesOnAfterTheAnswer() {
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
        // Denying both permissions makes the activity request them during setup.
        shadowOf(host.app).denyPermissions(asked);
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        assertArrayEquals(asked, request.requestedPermissions);
        // The request appears as the platform's permission-request activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host.app).getNextStartedActivity().getAction());
        // The answer arrives between pause and resume, as it does when the permission dialog
        // closes. Even with storage denied, the activity goes on to AuthScreen.
        main.pause();
        main.get().onRequestPermissionsResult(request.requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        main.resume();
        assertEquals(AuthScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
    }

    @Test
    public void aUserWhoSignedInBeforeIsAskedForThePin() {
        host.signIn();
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        MainActivity main = host.launch(MainActivity.class, launcher);
        Intent next = host.nextStartedIntent();
        assertEquals(AuthScreen.class.getName(), next.getComponent().getClassName());
        // A signed-in user is sent to the PIN check, and MainActivity finishes.
        assertTrue(next.getBooleanExtra("needPin", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSecondLauncherStartOfTheRunningAppClosesItself() {
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        host.launch(MainActivity.class, launcher);
        host.nextStartedIntent();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, launcher);
        // A second instance that is not the task root finishes during setup and starts no
        // activity.
        shadowOf(again.get()).setIsTaskRoot(false);
        assertTrue(again.setup().get().isFinishing());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
