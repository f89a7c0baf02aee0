/*
 * A three-tab dealer screen. onCreate puts a header above the pager and a bottom block below it,
 * then gives the pager an adapter that serves fragments and titles by position from two parallel
 * arrays. The TabLayout gets its tab labels from getPageTitle through setupWithViewPager.
 */
package app.squadron.ui;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.squadron.handlers.CompanyInfoFragment;
import app.squadron.handlers.DealerNewsFragment;
import app.squadron.handlers.DealerOffersFragment;
import app.squadron.isuzu.R;

import com.google.android.material.tabs.TabLayout;

/**
 * One dealer's page in the dealers tab: its news, its offers and its company information, a tab
 * each. The three fragments take this screen as their host.
 */
public class ScreenDealerSingle extends AppCompatActivity {

    /**
     * Index i here pairs with titles[i]. The instances are created with each activity, and getItem
     * returns them unchanged.
     */
    private final Fragment[] fragments = {new DealerNewsFragment(), new DealerOffersFragment(), new CompanyInfoFragment()};
    private final int[] titles = {R.string.dealers_6, R.string.dealers_5, R.string.dealers_7};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_screen);

        LinearLayout parentLayout = findViewById(R.id.parentLayout);
        BlockHeader header = new BlockHeader(this);
        parentLayout.addView(header, 0);
        header.setHeaderText(getString(R.string.menu_dealers));
        parentLayout.addView(new BlockBottom(this, 1));

        ViewPager pager = findViewById(R.id.viewPagerTabs);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        // The limit equals the page count (3), so from any page the other two stay within range
        // and none of the three fragments is torn down while swiping.
        pager.setOffscreenPageLimit(fragments.length);
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(pager);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
