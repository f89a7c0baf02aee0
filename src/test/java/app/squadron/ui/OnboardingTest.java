package app.squadron.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;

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
        pages.setCurrentItem(4);
        assertTrue(TestHost.shows(pages, boarding.getString(R.string.boarding_dealers_title_short)));
        boarding.findViewById(R.id.close_button).performClick();
        assertTrue(boarding.isFinishing());
        host.launch(AuthScreen.class);
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void theNewFeaturesShowOnceAtTheCarList() throws Exception {
        host.signIn();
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
}
