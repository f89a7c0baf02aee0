// Stand-in for com.google.android.material.tabs.TabLayout (Material Components, not served here):
// a horizontal row of tabs. A tap selects a tab and tells the OnTabSelectedListeners;
// setupWithViewPager makes one tab per page titled by the adapter, and keeps the selected tab and
// the pager's current page in step both ways.
package com.google.android.material.tabs;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class TabLayout extends LinearLayout {
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private final TabLayout mParent;
        final FrameLayout mView;
        private final TextView mTextView;
        private CharSequence mText;
        int mPosition = -1;

        Tab(TabLayout parent) {
            mParent = parent;
            mView = new FrameLayout(parent.getContext());
            mTextView = new TextView(parent.getContext());
            mTextView.setGravity(Gravity.CENTER);
            mView.addView(mTextView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mView.setOnClickListener(v -> select());
        }

        public int getPosition() {
            return mPosition;
        }

        public CharSequence getText() {
            return mText;
        }

        public Tab setText(CharSequence text) {
            mText = text;
            mTextView.setText(text);
            return this;
        }

        public Tab setCustomView(View view) {
            mView.removeAllViews();
            if (view != null) mView.addView(view);
            else mView.addView(mTextView);
            return this;
        }

        public void select() {
            mParent.selectTab(this);
        }
    }

    private final ArrayList<Tab> mTabs = new ArrayList<>();
    private Tab mSelectedTab;
    private final ArrayList<OnTabSelectedListener> mListeners = new ArrayList<>();
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private ViewPager.OnAdapterChangeListener mAdapterChangeListener;
    private OnTabSelectedListener mPagerTabListener;
    private final DataSetObserver mPagerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateFromPagerAdapter();
        }
    };

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= mTabs.size() ? null : mTabs.get(index);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
            mViewPager.removeOnAdapterChangeListener(mAdapterChangeListener);
            mListeners.remove(mPagerTabListener);
        }
        mViewPager = viewPager;
        if (viewPager == null) {
            setPagerAdapter(null);
            return;
        }
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            // The scroll offset is dropped, so no indicator follows a drag, unlike Material, which
            // moves the selection indicator while the pager scrolls.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Tab tab = getTabAt(position);
                if (tab != null && tab != mSelectedTab) selectTab(tab);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(mPageChangeListener);
        mPagerTabListener = new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        };
        addOnTabSelectedListener(mPagerTabListener);
        mAdapterChangeListener = (pager, oldAdapter, newAdapter) -> setPagerAdapter(newAdapter);
        viewPager.addOnAdapterChangeListener(mAdapterChangeListener);
        setPagerAdapter(viewPager.getAdapter());
    }

    private void setPagerAdapter(PagerAdapter adapter) {
        if (mPagerAdapter != null) mPagerAdapter.unregisterDataSetObserver(mPagerObserver);
        mPagerAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(mPagerObserver);
        populateFromPagerAdapter();
    }

    private void populateFromPagerAdapter() {
        removeAllTabs();
        if (mPagerAdapter == null) return;
        for (int i = 0; i < mPagerAdapter.getCount(); i++) addTab(newTab().setText(mPagerAdapter.getPageTitle(i)));
        Tab current = getTabAt(mViewPager.getCurrentItem());
        if (current != null) selectTab(current);
    }

    /**
     * newTab, addTab, removeAllTabs, getSelectedTabPosition and selectTab are package-private
     * here, unlike Material, where app code can call them.
     */
    Tab newTab() {
        return new Tab(this);
    }

    /**
     * Adding the first tab does not select it, unlike Material's addTab(Tab), which selects the
     * tab when the list was empty.
     */
    void addTab(Tab tab) {
        tab.mPosition = mTabs.size();
        mTabs.add(tab);
        addView(tab.mView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    void removeAllTabs() {
        mTabs.clear();
        removeAllViews();
        mSelectedTab = null;
    }

    int getSelectedTabPosition() {
        return mSelectedTab != null ? mSelectedTab.mPosition : -1;
    }

    void selectTab(Tab tab) {
        Tab old = mSelectedTab;
        if (old == tab) {
            // Here and below, listeners are told in the order they were added, unlike Material,
            // which calls them from the last added to the first.
            if (tab != null) for (OnTabSelectedListener l : new ArrayList<>(mListeners)) l.onTabReselected(tab);
            return;
        }
        mSelectedTab = tab;
        if (old != null) {
            old.mView.setSelected(false);
            for (OnTabSelectedListener l : new ArrayList<>(mListeners)) l.onTabUnselected(old);
        }
        if (tab != null) {
            tab.mView.setSelected(true);
            for (OnTabSelectedListener l : new ArrayList<>(mListeners)) l.onTabSelected(tab);
        }
    }
}
