// Stand-in for androidx.viewpager.widget.ViewPager (AndroidX ViewPager, not served here). It keeps
// the current page and those within the offscreen limit instantiated through its PagerAdapter,
// shows only the current page (the others are GONE), tells its OnPageChangeListeners when
// setCurrentItem or a horizontal swipe changes the page, and tells its adapter-change listeners
// when the adapter is replaced.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface OnAdapterChangeListener {
        void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter);
    }

    private PagerAdapter mAdapter;
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    /** Instantiated pages: position to the adapter's object. */
    private final SparseArray<Object> mItems = new SparseArray<>();
    private final ArrayList<OnPageChangeListener> mPageChangeListeners = new ArrayList<>();
    private final ArrayList<OnAdapterChangeListener> mAdapterChangeListeners = new ArrayList<>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Pages that are already instantiated are kept by position here; the library asks
            // getItemPosition and recreates pages that give POSITION_NONE.
            populate();
        }
    };
    private final int mTouchSlop;
    private float mDownX;
    private boolean mDragging;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        PagerAdapter old = mAdapter;
        if (old != null) {
            old.unregisterDataSetObserver(mObserver);
            for (int i = 0; i < mItems.size(); i++) old.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
            old.finishUpdate(this);
            mItems.clear();
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            populate();
        }
        for (OnAdapterChangeListener listener : new ArrayList<>(mAdapterChangeListeners)) {
            listener.onAdapterChanged(this, old, adapter);
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setCurrentItem(int item) {
        if (mAdapter == null || mAdapter.getCount() == 0) return;
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (item == mCurItem) return;
        mCurItem = item;
        populate();
        // Only onPageSelected is called here; the library also reports onPageScrolled and
        // onPageScrollStateChanged as it scrolls to the page.
        for (OnPageChangeListener listener : new ArrayList<>(mPageChangeListeners)) listener.onPageSelected(item);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public int getOffscreenPageLimit() {
        return mOffscreenPageLimit;
    }

    public void setOffscreenPageLimit(int limit) {
        mOffscreenPageLimit = Math.max(1, limit);
        if (mAdapter != null) populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mPageChangeListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mPageChangeListeners.remove(listener);
    }

    public void addOnAdapterChangeListener(OnAdapterChangeListener listener) {
        mAdapterChangeListeners.add(listener);
    }

    public void removeOnAdapterChangeListener(OnAdapterChangeListener listener) {
        mAdapterChangeListeners.remove(listener);
    }

    private void populate() {
        int count = mAdapter.getCount();
        mCurItem = Math.max(0, Math.min(mCurItem, count - 1));
        int first = mCurItem - mOffscreenPageLimit, last = mCurItem + mOffscreenPageLimit;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            int position = mItems.keyAt(i);
            if (position < first || position > last || position >= count) {
                mAdapter.destroyItem(this, position, mItems.valueAt(i));
                mItems.removeAt(i);
            }
        }
        for (int position = Math.max(0, first); position <= Math.min(last, count - 1); position++) {
            if (mItems.get(position) == null) mItems.put(position, mAdapter.instantiateItem(this, position));
        }
        if (count > 0) mAdapter.setPrimaryItem(this, mCurItem, mItems.get(mCurItem));
        mAdapter.finishUpdate(this);
        for (int i = 0; i < getChildCount(); i++) showIfCurrent(getChildAt(i));
    }

    private void showIfCurrent(View child) {
        Object current = mAdapter == null ? null : mItems.get(mCurItem);
        child.setVisibility(current != null && mAdapter.isViewFromObject(child, current) ? VISIBLE : GONE);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showIfCurrent(child);
    }

    /** Whether v, or a view inside it under (x, y), can itself scroll horizontally by dx. */
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int cx = x + v.getScrollX(), cy = y + v.getScrollY();
                if (child.getVisibility() == VISIBLE && cx >= child.getLeft() && cx < child.getRight()
                        && cy >= child.getTop() && cy < child.getBottom()
                        && canScroll(child, true, dx, cx - child.getLeft(), cy - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollHorizontally(-dx);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            int dx = (int) (ev.getX() - mDownX);
            mDragging = Math.abs(dx) > mTouchSlop && !canScroll(this, false, dx, (int) ev.getX(), (int) ev.getY());
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - mDownX;
            // Any release past the touch slop moves one page here, at any speed; the library
            // weighs fling velocity and page offset, so a slow, short drag snaps back.
            if (Math.abs(dx) > mTouchSlop) setCurrentItem(mCurItem + (dx < 0 ? 1 : -1));
            mDragging = false;
        }
        return mAdapter != null;
    }
}
