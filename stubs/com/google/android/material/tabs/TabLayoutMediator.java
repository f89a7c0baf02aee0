// Stand-in for com.google.android.material.tabs.TabLayoutMediator (Material Components, not
// served here): attach() makes one tab per page of the ViewPager2's adapter, configured by the
// strategy, and keeps the selected tab and the current page in step both ways.
package com.google.android.material.tabs;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public final class TabLayoutMediator {
    public interface TabConfigurationStrategy {
        void onConfigureTab(TabLayout.Tab tab, int position);
    }

    private final TabLayout mTabLayout;
    private final ViewPager2 mViewPager;
    private final TabConfigurationStrategy mStrategy;

    public TabLayoutMediator(TabLayout tabLayout, ViewPager2 viewPager, TabConfigurationStrategy strategy) {
        mTabLayout = tabLayout;
        mViewPager = viewPager;
        mStrategy = strategy;
    }

    /**
     * A second attach() registers a second set of listeners, unlike Material, which throws
     * IllegalStateException when the mediator is already attached.
     */
    public void attach() {
        RecyclerView.Adapter adapter = mViewPager.getAdapter();
        if (adapter == null) throw new IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter");
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = mTabLayout.getTabAt(position);
                if (tab != null && mTabLayout.getSelectedTabPosition() != position) mTabLayout.selectTab(tab);
            }
        });
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Only onChanged rebuilds the tabs; item range inserts, removals, moves and changes do
        // not, unlike Material's mediator, which rebuilds on all of them.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                populateTabs();
            }
        });
        populateTabs();
    }

    private void populateTabs() {
        mTabLayout.removeAllTabs();
        int count = mViewPager.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            mStrategy.onConfigureTab(tab, i);
            mTabLayout.addTab(tab);
        }
        TabLayout.Tab current = mTabLayout.getTabAt(mViewPager.getCurrentItem());
        if (current != null) mTabLayout.selectTab(current);
    }
}
