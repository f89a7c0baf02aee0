/*
 * Shows the insurance screen: a header, a bottom block and a two-tab pager, each tab's page and
 * label taken from a pair of parallel lists in the adapter. The toolbar's save item does not save
 * anything here; it posts a BusEvent with code 901 on the default EventBus for subscribers to act
 * on. The resume, pause and stop overrides only call super.
 */
package app.squadron.ui;

import app.squadron.handlers.InsuranceFragment;
import app.squadron.handlers.OsagoFragment;
import app.squadron.api.BusEvent;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.squadron.isuzu.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ScreenInsurance extends AppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        BlockHeader header = new BlockHeader(this);

        LinearLayout layout = findViewById(R.id.parentLayout);
        layout.addView(header, 0);
        header.setHeaderText(this.getResources().getString(R.string.more_insurance));
        header.setBackButton(false);

        ViewPager viewPagerTabs = findViewById(R.id.viewPagerTabs);
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        layout.addView(new BlockBottom(this, 0));

        // Each fragment is added together with its title, so index i in both lists is one tab, and
        // the order of the adds is the tab order.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.fragments.add(new OsagoFragment());
        adapter.titles.add("ОСАГО");

        adapter.fragments.add(new InsuranceFragment());
        adapter.titles.add("КАСКО");

        viewPagerTabs.setAdapter(adapter);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPagerTabs);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.navigation_toolbar, menu);

        MenuItem saveItem = menu.findItem(R.id.toolbar_save);

        // The save item from the shared toolbar menu is made visible on this screen.
        saveItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.toolbar_save) {
            // The save request is sent only as this event; the screen does nothing else itself.
            EventBus.getDefault().post(new BusEvent(901));
        }
        // Returns true for every item, save or not.
        return true;
    }


    /**
     * Serves tabs from two parallel lists that callers fill before the adapter is set on the
     * pager.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // No bounds check; the pager asks only for indexes below getCount.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            // The tab count follows the fragment list alone.
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // titles must be at least as long as fragments, or this index throws
            // IndexOutOfBoundsException.
            return titles.get(position);
        }

    }

}
