/*
 * Shows a screen with a "Change PIN" header and a PinFragment in mainFrame. After a configuration
 * change it reuses the fragment the FragmentManager restored instead of adding a second one. It
 * logs a screen view on each resume and closes on back.
 */
package app.squadron.ui;

import app.squadron.analytics.AnalyticsLogger;
import app.squadron.handlers.PinFragment;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.squadron.isuzu.R;

public class ChangePinScreen extends AppCompatActivity {

    /**
     * Set in onCreate; the fragment transaction below needs it.
     */
    public FragmentManager fragmentManager;
    public Fragment currentFragment;
    /**
     * Not assigned in this activity.
     */
    public Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_pin);

        BlockHeader header = new BlockHeader(this);

        LinearLayout parentLayout = (LinearLayout)findViewById(R.id.parentLayout);
        parentLayout.addView(header, 0);
        header.setHeaderText("Change PIN");
        // The header gets no back button, so leaving relies on the system back action handled
        // below.
        header.setBackButton(false);

        fragmentManager = getSupportFragmentManager();
        // Only a restored instance can already hold a fragment in mainFrame, so the lookup is
        // skipped on a fresh start.
        if (savedInstanceState != null) {
            currentFragment = fragmentManager.findFragmentById(R.id.mainFrame);
        }
        if (currentFragment == null) {
            currentFragment = new PinFragment();
            // The fragment is added, not replaced, so it is only added when none was restored into mainFrame.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.mainFrame, currentFragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so returning to this screen counts as another view.
        AnalyticsLogger.logScreen("ChangePin", this.getClass().getSimpleName());
    }
}
