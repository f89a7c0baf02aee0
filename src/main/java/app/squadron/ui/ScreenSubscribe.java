/*
 * Shows the subscriptions screen: a header without a back button, a bottom bar and a tabbed pager
 * with a tariffs page and a payment history page. TabPagerAdapter serves pages from two parallel
 * lists, so each fragment must be added with its title at the same index. The tab strip takes its
 * labels from the adapter through setupWithViewPager.
 */
package app.squadron.ui;

import app.squadron.handlers.PaymentHistoryFragment;
import app.squadron.handlers.TariffsListFragment;

import android.os.Bundle;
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

public class ScreenSubscribe extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rates_screen);

        BlockHeader blockHeader = new BlockHeader(this);
        LinearLayout parent = (LinearLayout) findViewById(R.id.parentLayout);
        parent.addView(blockHeader, 0);
        blockHeader.setHeaderText("Подписки");
        blockHeader.setBackButton(false);

        BlockBottom blockBottom = new BlockBottom(this, 1);
        parent.addView(blockBottom);

        ViewPager viewerPager = findViewById(R.id.viewPagerTabs);
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        TariffsListFragment ratesListFragment = new TariffsListFragment();
        pagerAdapter.fragments.add(ratesListFragment);
        pagerAdapter.titles.add("Тарифы");

        PaymentHistoryFragment ratesPaymentFragment = new PaymentHistoryFragment();
        pagerAdapter.fragments.add(ratesPaymentFragment);
        pagerAdapter.titles.add("История оплат");

        viewerPager.setAdapter(pagerAdapter);
        // A limit of 5 is above the page count of 2, so both pages stay alive while switching
        // tabs.
        viewerPager.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(viewerPager);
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
    public void onResume() {
        super.onResume();
        // Drops the transition animation whenever this screen comes to the front.
        overridePendingTransition(0,0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * getItem returns the instances that onCreate built rather than making new ones, and
     * getPageTitle reads the title at the same index.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
