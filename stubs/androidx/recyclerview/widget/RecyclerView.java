// Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX RecyclerView, not served here).
// A ViewGroup that lays out every item of its adapter in a column (or a row for a horizontal
// LinearLayoutManager): it creates a ViewHolder per item through the adapter, binds it, and
// rebinds on every notify call, reusing the holders whose view type is unchanged. After each
// rebind the scroll listeners get onScrolled(0, 0) once the main thread is free again, as after
// the layout pass that the real one makes on the next frame.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
    private final ArrayList<OnItemTouchListener> mItemTouchListeners = new ArrayList<>();
    private OnItemTouchListener mInterceptingListener;
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            bindAll();
        }
    };
    private boolean mBinding;
    private boolean mBindAgain;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) mAdapter.unregisterAdapterDataObserver(mObserver);
        for (ViewHolder holder : mHolders) holder.mPosition = NO_POSITION;
        mHolders.clear();
        removeAllViews();
        mAdapter = adapter;
        if (adapter != null) adapter.registerAdapterDataObserver(mObserver);
        bindAll();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) mLayout.mRecyclerView = null;
        mLayout = layout;
        if (layout != null) layout.mRecyclerView = this;
        // A LayoutManager that is already attached to another RecyclerView is simply moved here;
        // the library throws IllegalArgumentException instead.
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    /** Accepted; this stand-in draws no decorations. */
    public void addItemDecoration(ItemDecoration decor) {
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        mItemTouchListeners.add(listener);
    }

    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float tx = child.getTranslationX(), ty = child.getTranslationY();
            if (child.getVisibility() == VISIBLE
                    && x >= child.getLeft() + tx && x <= child.getRight() + tx
                    && y >= child.getTop() + ty && y <= child.getBottom() + ty) {
                return child;
            }
        }
        return null;
    }

    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : mHolders) {
            if (holder.itemView == child) return holder.mPosition;
        }
        return NO_POSITION;
    }

    /** Part of the real class's error messages (package-private there). */
    public String exceptionLabel() {
        return " " + super.toString() + ", adapter:" + mAdapter + ", layout:" + mLayout + ", context:" + getContext();
    }

    int laidOutCount() {
        return mHolders.size();
    }

    private void bindAll() {
        // A notify call made while binding sets mBindAgain, so the bind runs once more; the
        // library throws IllegalStateException for a notify made while it computes a layout.
        if (mBinding) {
            mBindAgain = true;
            return;
        }
        mBinding = true;
        try {
            do {
                mBindAgain = false;
                bindOnce();
            } while (mBindAgain);
        } finally {
            mBinding = false;
        }
        requestLayout();
        post(this::dispatchOnScrolled);
    }

    void dispatchOnScrolled() {
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) listener.onScrolled(this, 0, 0);
    }

    @SuppressWarnings("unchecked")
    private void bindOnce() {
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = mAdapter.getItemViewType(i);
            ViewHolder holder = i < mHolders.size() ? mHolders.get(i) : null;
            if (holder == null || holder.mItemViewType != type) {
                if (holder != null) {
                    mHolders.remove(i);
                    removeView(holder.itemView);
                    holder.mPosition = NO_POSITION;
                }
                holder = mAdapter.createViewHolder(this, type);
                mHolders.add(i, holder);
                addView(holder.itemView, i);
            }
            mAdapter.bindViewHolder(holder, i);
        }
        while (mHolders.size() > count) {
            ViewHolder holder = mHolders.remove(mHolders.size() - 1);
            removeView(holder.itemView);
            holder.mPosition = NO_POSITION;
        }
    }

    private boolean isVertical() {
        // No layout manager, or any one other than a horizontal LinearLayoutManager, stacks the
        // items in a column here; the library lays out nothing without a layout manager.
        return !(mLayout instanceof LinearLayoutManager) || ((LinearLayoutManager) mLayout).mOrientation == VERTICAL;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = isVertical();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int along = 0, across = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (vertical) {
                int h = lp.height == LayoutParams.MATCH_PARENT ? heightSpec : unspecified;
                measureChildWithMargins(child, widthSpec, 0, h, 0);
                along += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                across = Math.max(across, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            } else {
                int w = lp.width == LayoutParams.MATCH_PARENT ? widthSpec : unspecified;
                measureChildWithMargins(child, w, 0, heightSpec, 0);
                along += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                across = Math.max(across, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
        }
        int w = vertical ? across : along, h = vertical ? along : across;
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = isVertical();
        int x = getPaddingLeft(), y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = x + lp.leftMargin, top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            if (vertical) y = top + child.getMeasuredHeight() + lp.bottomMargin;
            else x = left + child.getMeasuredWidth() + lp.rightMargin;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // The library asks the layout manager instead, and LinearLayoutManager gives WRAP_CONTENT
        // for both width and height.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /** The item touch listeners see the gesture first; one that intercepts gets the rest of it. */
    private boolean dispatchToItemTouchListeners(MotionEvent e) {
        int action = e.getActionMasked();
        boolean ends = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (mInterceptingListener != null) {
            mInterceptingListener.onTouchEvent(this, e);
            if (ends) mInterceptingListener = null;
            return true;
        }
        for (OnItemTouchListener listener : new ArrayList<>(mItemTouchListeners)) {
            if (listener.onInterceptTouchEvent(this, e)) {
                if (!ends) mInterceptingListener = listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) mInterceptingListener = null;
        return dispatchToItemTouchListeners(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return dispatchToItemTouchListeners(e) || !mItemTouchListeners.isEmpty() || super.onTouchEvent(e);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.mItemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.mPosition = position;
            onBindViewHolder(holder, position);
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver observer : new ArrayList<>(mObservers)) observer.onChanged();
        }

        public final void notifyItemChanged(int position) {
            // Every item is rebound here; the library updates only the changed position.
            notifyDataSetChanged();
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        public int getItemCount() {
            Adapter adapter = mRecyclerView != null ? mRecyclerView.getAdapter() : null;
            return adapter != null ? adapter.getItemCount() : 0;
        }
    }

    public abstract static class ItemDecoration {
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        /**
         * Never called here; the library calls it on each listener from
         * requestDisallowInterceptTouchEvent.
         */
        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
