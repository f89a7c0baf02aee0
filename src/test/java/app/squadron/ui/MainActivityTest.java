package app.squadron.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.squadron.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void aNewUserArrivesAtSignIn() {
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        host.launch(MainActivity.class, launcher);
        Intent next = host.nextStartedIntent();
        assertEquals(AuthScreen.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("needPin", false));
    }
}
