// Stand-in for androidx.viewpager2.widget.ViewPager2 (AndroidX ViewPager2, not served here). Its
// pages are the RecyclerView.Adapter's items: it creates and binds a holder for the current page
// and those within the offscreen limit, shows only the current one (the others are GONE), rebinds
// when the adapter reports a change, and calls its OnPageChangeCallbacks when the page changes.
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Touch is not handled, so a swipe never changes the page here, unlike the library, where a
 * horizontal swipe does.
 */
public final class ViewPager2 extends FrameLayout {
    public abstract static class OnPageChangeCallback {
        /**
         * The library's callback also has onPageScrolled and onPageScrollStateChanged, which are
         * not called here.
         */
        public void onPageSelected(int position) {
        }
    }

    private RecyclerView.Adapter mAdapter;
    private int mCurrentItem;
    private int mOffscreenPageLimit = -1;
    /** Bound pages: position to holder. */
    private final SparseArray<RecyclerView.ViewHolder> mPages = new SparseArray<>();
    private final ArrayList<OnPageChangeCallback> mCallbacks = new ArrayList<>();
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            populate(true);
        }
    };

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (mAdapter != null) mAdapter.unregisterAdapterDataObserver(mObserver);
        removeAllViews();
        mPages.clear();
        mAdapter = adapter;
        mCurrentItem = 0;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
            populate(false);
            if (adapter.getItemCount() > 0) dispatchPageSelected();
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    public void setCurrentItem(int item) {
        if (mAdapter == null || mAdapter.getItemCount() == 0) return;
        item = Math.max(0, Math.min(item, mAdapter.getItemCount() - 1));
        if (item == mCurrentItem) return;
        mCurrentItem = item;
        populate(false);
        dispatchPageSelected();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public int getOffscreenPageLimit() {
        return mOffscreenPageLimit;
    }

    public void setOffscreenPageLimit(int limit) {
        // Any value is accepted here; the library throws IllegalArgumentException for a limit
        // below 1 other than -1, its default.
        mOffscreenPageLimit = limit;
        if (mAdapter != null) populate(false);
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        mCallbacks.add(callback);
    }

    private void dispatchPageSelected() {
        for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) callback.onPageSelected(mCurrentItem);
    }

    @SuppressWarnings("unchecked")
    private void populate(boolean rebind) {
        int count = mAdapter.getItemCount();
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, count - 1));
        for (int i = mPages.size() - 1; i >= 0; i--) {
            if (mPages.keyAt(i) >= count) {
                removeView(mPages.valueAt(i).itemView);
                mPages.removeAt(i);
            }
        }
        int limit = Math.max(mOffscreenPageLimit, 0);
        for (int position = Math.max(0, mCurrentItem - limit); position <= Math.min(count - 1, mCurrentItem + limit); position++) {
            RecyclerView.ViewHolder holder = mPages.get(position);
            if (holder == null) {
                holder = mAdapter.createViewHolder(this, mAdapter.getItemViewType(position));
                mPages.put(position, holder);
                addView(holder.itemView);
                mAdapter.bindViewHolder(holder, position);
            } else if (rebind) {
                mAdapter.bindViewHolder(holder, position);
            }
        }
        for (int i = 0; i < mPages.size(); i++) {
            mPages.valueAt(i).itemView.setVisibility(mPages.keyAt(i) == mCurrentItem ? VISIBLE : GONE);
        }
    }
}
