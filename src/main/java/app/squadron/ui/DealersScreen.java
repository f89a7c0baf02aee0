/*
 * Shows a set of web pages as swipeable tabs, one DealerSingleFragment per page. onCreate runs
 * four AssetReader checks in order and builds the page list for the first that matches. Each
 * fragment gets its settings as a Bundle: a pageURL, and on most pages a pageScript of DOM edits
 * and a pageRestriction string. The tab listener asks a fragment to load its page the first time
 * its tab is selected, either at once or through a flag when its web view does not exist yet.
 */
package app.squadron.ui;

import app.squadron.handlers.DealerSingleFragment;
import app.database.AssetReader;

import android.os.Bundle;
import android.view.View;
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

public class DealersScreen extends AppCompatActivity
{
    /**
     * Created once in onCreate and read by the tab listener to find the fragment behind a tab.
     */
    public PagerAdapter pagerAdapter;

    /**
     * Holds fragments and their tab titles in two parallel lists; addFragment appends to both, so
     * index i of one always matches index i of the other.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Returns the stored instance, and the tab listener relies on this to reach the fragment
         * for a tab position.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tabs_screen);

        BlockHeader customHeader = new BlockHeader(this);

        LinearLayout parentLayout = findViewById(R.id.parentLayout);
        parentLayout.addView(customHeader, 0);
        customHeader.setHeaderText(getResources().getString(R.string.menu_dealers));
        BlockBottom customBottom= new BlockBottom(this, 1);

        parentLayout.addView(customBottom);

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());

        ViewPager pager = findViewById(R.id.viewPagerTabs);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // A tab whose fragment has not shown its page loads pageURL into the existing web view, or
        // sets shouldLoad instead when the fragment has no web view yet.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The cast holds because every page added below is a DealerSingleFragment.
                DealerSingleFragment dealerFragment = (DealerSingleFragment) pagerAdapter.getItem(tab.getPosition());
                // A page already shown is left as it is, so coming back to its tab does not reload
                // it.
                if (!dealerFragment.pageShown) {
                    if (dealerFragment.webView != null) {
                        dealerFragment.webView.loadUrl(dealerFragment.pageURL);
                    } else {
                        dealerFragment.shouldLoad = true;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Reused for each page: every block builds a fresh fragment and a fresh Bundle, sets the
        // arguments, then appends the fragment with its title.
        DealerSingleFragment fragment;

        // Only the first matching check runs; the branches add seven, two, two and three pages,
        // and if none matches the adapter stays empty.
        if (AssetReader.isUazRegion(this)) {
            fragment = new DealerSingleFragment();

            Bundle bundle = new Bundle();
            bundle.putString("pageURL", "https://www.brand-alpha.example/purchase/dealers");
            // This script hides the element with class header and removes the top padding of the
            // dealer content.
            bundle.putString("pageScript", "document.querySelector('.header').hidden = true;document.querySelector('.page-content_dealer').style.paddingTop = '0px';");
            bundle.putString("pageRestriction", "brand-alpha.example/dealers");
            fragment.setArguments(bundle);

            // In this branch titles run dealers_1 through dealers_7 in page order; the other
            // branches reuse some of these titles for their own pages.
            pagerAdapter.addFragment(fragment, getResources().getString(R.string.dealers_1));

            fragment = new DealerSingleFragment();

            bundle = new Bundle();
            bundle.putString("pageURL", "https://www.brand-alpha.example/owner/maintenance");
            bundle.putString("pageScript", "document.querySelector('.header').remove();document.querySelector('.base-header-nav').remove();document.querySelector('.is_new-mobile-nav').style.paddingTop = '0px';document.querySelector('.footer').remove();");
            bundle.putString("pageRestriction", "brand-alpha.example/owner/maintenance");
            fragment.setArguments(bundle);

            pagerAdapter.addFragment(fragment, getResources().getString(R.string.dealers_2));

            fragment = new DealerSingleFragment();

            bundle = new Bundle();
            bundle.putString("pageURL", "https://www.brand-alpha.example/purchase/special-offers");
            bundle.putString("pageScript", "document.querySelector('.header').remove();document.querySelector('.is_new-mobile-nav').style.paddingTop = '0px';document.querySelector('.footer').remove();");
            bundle.putString("pageRestriction", "brand-alpha.example/purchase/special-offers");
            fragment.setArguments(bundle);

            pagerAdapter.addFragment(fragment, getResources().getString(R.string.dealers_3));

            fragment = new DealerSingleFragment();

            bundle = new Bundle();
            bundle.putString("pageURL", "https://www.brand-alpha.example/cars/stock");
            bundle.putString("pageScript", "document.querySelector('.header').remove();document.querySelector('.is_new-mobile-nav').style.paddingTop = '0px';document.querySelector('.footer').remove();document.querySelector('.breadcrumb').remove();");
            bundle.putString("pageRestriction", "brand-alpha.example/onlinesales");
            fragment.setArguments(bundle);
            pagerAdapter.addFragment(fragment, getResources().getString(R.string.dealers_4));

            fragment = new DealerSingleFragment();

            bundle = new Bundle();
            bundle.putString("pageURL", "https://www.brand-alpha.example");
            // This script clicks a header element, then removes the panel close element after 500
            // ms; this is also the only page given a pageLoadingCounter, set to 2.
            bundle.putString("pageScript", "document.querySelector('#header > div.header-bar.header__bar > div > div.header-bar__content.header-bar__content_left > span').click();setTimeout(function(){ var element = document.querySelector('.base-panel__close'); element.parentNode.removeChild(element); }, 500);");
            bundle.putString("pageRestriction", "brand-alpha.example");
            bundle.putInt("pageLoadingCounter", 2);
            fragment.setArguments(bundle);
            pagerAdapter.addFragment(fragment, getResources().getString(R.string.dealers_5));

            fragment = new DealerSingleFragment();

            bundle = new Bundle();
            // This page gets only a pageURL, with no script and no restriction.
            bundle.putString("pageURL", "https://vk.com/brandalpha");
            fragment.setArguments(bundle);
            pagerAdapter.addFragment(fragment, getResources().getString(R.string.dealers_6));

            fragment = new DealerSingleFragment();

            bundle = new Bundle();
            bundle.putString("pageURL", "https://www.brand-alpha.example/owner/brand-alpha-assistans");
            bundle.putString("pageScript", "document.querySelector('.header').remove();document.querySelector('.base-header-nav').remove();document.querySelector('.is_new-mobile-nav').style.paddingTop = '0px';document.querySelector('.footer').remove();");
            // No pageRestriction is set for this page.
            fragment.setArguments(bundle);
            pagerAdapter.addFragment(fragment, getResources().getString(R.string.dealers_7));
        } else if (AssetReader.isBrandBeta(this)) {
            // Reached only when the first check fails; adds two pages titled dealers_1 and
            // dealers_6.
            fragment = new DealerSingleFragment();

            Bundle bundle = new Bundle();
            bundle.putString("pageURL", "https://www.brand-beta.example/dealers");
            bundle.putString("pageScript", "document.querySelector('.main-header').remove(); document.querySelector('.main-footer').remove();");
            bundle.putString("pageRestriction", "brand-beta.example/dealers");
            fragment.setArguments(bundle);
            pagerAdapter.addFragment(fragment, getResources().getString(R.string.dealers_1));

            fragment = new DealerSingleFragment();

            bundle = new Bundle();
            bundle.putString("pageURL", "https://newsroom.brand-beta-global.example/en/publicity/release/");
            bundle.putString("pageScript", "document.querySelector('.js-header-include').remove(); document.querySelector('.js-footer-include').remove(); document.querySelector('.c-breadcrumb').remove();");
            bundle.putString("pageRestriction", "newsroom.brand-beta-global.example/en/publicity/release");
            fragment.setArguments(bundle);
            pagerAdapter.addFragment(fragment, getResources().getString(R.string.dealers_6));
        } else if (AssetReader.isBrandGamma(this)) {
            // Both scripts in this branch delay their removals by 300 ms using setTimeout.
            fragment = new DealerSingleFragment();

            Bundle bundle = new Bundle();
            bundle.putString("pageURL", "https://www.brand-gamma.example/links/dealer-locator.html");
            bundle.putString("pageScript", "setTimeout(function(){ document.querySelector('#_psaihm_main_div').remove(); document.querySelector('#_psaihm_cookie_man').remove(); document.querySelector('#_psaihm_overlay').remove(); document.querySelector('.q-nav-primary').remove(); document.querySelector('footer').remove(); }, 300);");
            bundle.putString("pageRestriction", "brand-gamma.example/links/dealer-locator.html");
            fragment.setArguments(bundle);
            pagerAdapter.addFragment(fragment, getResources().getString(R.string.dealers_1));

            fragment = new DealerSingleFragment();

            bundle = new Bundle();
            bundle.putString("pageURL", "https://www.brand-gamma.example/brand/brand-gamma-universe/news.html");
            bundle.putString("pageScript", "setTimeout(function(){ document.querySelector('#_psaihm_main_div').remove(); document.querySelector('#_psaihm_cookie_man').remove(); document.querySelector('#_psaihm_overlay').remove(); document.querySelector('.q-masthead').remove(); document.querySelector('.top-bar').remove(); document.querySelector('.q-nav-primary').remove(); document.querySelector('footer').remove(); }, 300);");
            bundle.putString("pageRestriction", "brand-gamma.example/brand/brand-gamma-universe/news.html");
            fragment.setArguments(bundle);
            pagerAdapter.addFragment(fragment, getResources().getString(R.string.dealers_6));
        } else if (AssetReader.isIsuzu(this)) {
            // Last check; adds three pages, the first titled dealers_7.
            fragment = new DealerSingleFragment();

            Bundle bundle = new Bundle();
            bundle.putString("pageURL", "https://www.brand-delta.example/dealers");
            bundle.putString("pageScript", "document.querySelector('.header__container').remove();document.querySelector('.footer').remove();document.querySelector('#right-content').remove();document.querySelector('.dealers-info__info-wrapper').remove();document.querySelector('.header-main__wrapper').remove();document.querySelector('.breadcrumb-navigation').remove();");
            bundle.putString("pageRestriction", "brand-delta.example/dealers");
            fragment.setArguments(bundle);
            pagerAdapter.addFragment(fragment, getResources().getString(R.string.dealers_7));

            fragment = new DealerSingleFragment();

            bundle = new Bundle();
            bundle.putString("pageURL", "https://www.brand-delta.example/avto_in/");
            bundle.putString("pageScript", "document.querySelector('.header__container').remove();document.querySelector('.footer').remove();document.querySelector('.header-main__wrapper').remove();document.querySelector('.breadcrumb-navigation').remove();");
            bundle.putString("pageRestriction", "brand-delta.example/avto_in");
            fragment.setArguments(bundle);
            pagerAdapter.addFragment(fragment, getResources().getString(R.string.dealers_4));

            fragment = new DealerSingleFragment();

            bundle = new Bundle();
            bundle.putString("pageURL", "https://www.brand-delta.example/company/news/");
            bundle.putString("pageScript", "document.querySelector('.header__container').remove();document.querySelector('.footer').remove();document.querySelector('.company-menu-container').remove();document.querySelector('.pagenavigation').remove();document.querySelector('.header-main__wrapper').remove();");
            bundle.putString("pageRestriction", "brand-delta.example/company/news");
            fragment.setArguments(bundle);
            pagerAdapter.addFragment(fragment, getResources().getString(R.string.dealers_6));
        }

        // The adapter is attached only after every page is added, so the pager sees the final
        // count.
        pager.setAdapter(pagerAdapter);
        // A limit of 10 pages on each side with at most seven pages means every page's fragment is
        // created and kept, so loaded pages survive swiping.
        pager.setOffscreenPageLimit(10);
        // Builds one tab per page, labelled by getPageTitle.
        tabLayout.setupWithViewPager(pager);

        // With zero or one page the tab strip is hidden; no branch adds exactly one page, so this
        // happens only when no check matched.
        if (tabLayout.getTabCount() < 2) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing 0 for both animations turns off the transition when the screen is shown or
        // returned to.
        overridePendingTransition(0, 0);
        // Logged on every resume, not only on first creation.
        app.squadron.analytics.AnalyticsLogger.logScreen("BrandAlphaDealers", this.getClass().getSimpleName());
    }
}
