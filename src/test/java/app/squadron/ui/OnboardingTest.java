/*
 * Checks the one-time screens and a rule on string resources. BoardingScreen comes with the first
 * AuthScreen launch, and NewFeaturesScreen with a CarListScreen launch once its stored version key
 * is gone. After either screen is closed, the next launch starts nothing. The last test scans
 * every R.string field and fails with the names of the strings whose text only repeats the end of
 * their name.
 */
package app.squadron.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.squadron.TestHost;
import app.squadron.isuzu.R;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void theOnboardingPagesShowOnTheFirstLaunchOnly() throws Exception {
        host.launch(AuthScreen.class);
        BoardingScreen boarding = (BoardingScreen) host.next();
        ViewPager pages = boarding.findViewById(R.id.boarding_items);
        assertEquals(5, pages.getAdapter().getCount());
        // The fifth page carries the short dealers title.
        pages.setCurrentItem(4);
        assertTrue(TestHost.shows(pages, boarding.getString(R.string.boarding_dealers_title_short)));
        boarding.findViewById(R.id.close_button).performClick();
        assertTrue(boarding.isFinishing());
        host.launch(AuthScreen.class);
        // The second launch starts no activity, so onboarding is not shown again.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void theNewFeaturesShowOnceAtTheCarList() throws Exception {
        host.signIn();
        // Removing the stored key makes the car list treat the new features as unseen.
        host.settings().storage.removeKey("NEW_FEATURES_SHOWN_VERSION");
        host.launch(CarListScreen.class);
        NewFeaturesScreen features = (NewFeaturesScreen) host.next();
        ViewPager pages = features.findViewById(R.id.features_preview);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        assertTrue(TestHost.shows(pages, features.getString(R.string.new_features_osago)));
        features.findViewById(R.id.close_button).performClick();
        assertTrue(features.isFinishing());
        host.launch(CarListScreen.class);
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    /** A dialog's, header's or page's text says what it is for, not only its resource's name. */
    @Test
    public void noTextOnlyRestatesItsResourceName() throws Exception {
        // A role is the last word of a name once any trailing _short or _digit parts are cut, so
        // a_dealers_title_short gives title.
        List<String> roles = Arrays.asList("title", "text", "button", "hint", "description", "confirm");
        List<String> restated = new ArrayList<>();
        for (Field field : R.string.class.getFields()) {
            // name is the resource name as words with a leading space, so endsWith matches whole
            // words only. For example, more_app_button with the text "App button" gives " more app
            // button", which ends with " app button", so it is reported. Texts of a single word
            // are never reported, because the text must contain a space.
            String name = " " + field.getName().replace('_', ' ');
            String role = field.getName().replaceAll("(_short|_\\d)+$", "").replaceAll(".*_", "");
            String text = host.app.getString(field.getInt(null)).toLowerCase().replaceAll("[^a-z0-9 ]", "");
            if (roles.contains(role) && text.contains(" ") && name.endsWith(" " + text)) restated.add(field.getName());
        }
        // Comparing against an empty list makes a failure print the offending resource names.
        assertEquals(new ArrayList<String>(), restated);
    }
}
