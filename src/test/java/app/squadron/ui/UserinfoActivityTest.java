/*
 * One Robolectric test of the user info step. Saving disables the button, shows the wait text,
 * starts the car list and finishes the screen. A second instance, sent back, starts MainActivity
 * and finishes.
 */
package app.squadron.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.squadron.TestHost;
import app.squadron.isuzu.R;

/** The user info step: it continues to the car list once, and back goes to the start. */
@RunWith(RobolectricTestRunner.class)
public class UserinfoActivityTest {

    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void continueOpensTheCarListOnceAndBackGoesToTheStart() {
        host.signIn();
        UserinfoActivity info = host.launch(UserinfoActivity.class);
        // Once launched, the screen is registered on the default EventBus.
        assertTrue(EventBus.getDefault().isRegistered(info));
        info.saveButton.performClick();
        assertFalse(info.saveButton.isEnabled());
        assertEquals(info.getString(R.string.button_wait), ((TextView) info.findViewById(R.id.saveScheduleText)).getText().toString());
        assertEquals(CarListScreen.class.getName(), host.nextStartedIntent().getComponent().getClassName());
        assertTrue(info.isFinishing());

        // A fresh instance is launched, because the first one is already finishing.
        UserinfoActivity again = host.launch(UserinfoActivity.class);
        again.onBackPressed();
        assertEquals(MainActivity.class.getName(), host.nextStartedIntent().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
