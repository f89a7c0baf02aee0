// Stand-in for androidx.swiperefreshlayout.widget.SwipeRefreshLayout (AndroidX, not served here):
// a FrameLayout around the list. A downward drag (touch events, as a finger gives them) of at
// least 64dp, while the layout is enabled, not refreshing and its content is at the top, sets it
// refreshing and calls the OnRefreshListener; setRefreshing only sets the state, as in the
// library. No spinner is drawn.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private final int mTouchSlop;
    private final float mTriggerDistance;
    private float mDownY;
    private boolean mDragging;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = 64 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    private boolean canStartPull() {
        View target = getChildCount() > 0 ? getChildAt(0) : null;
        return isEnabled() && !mRefreshing && (target == null || !target.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            mDragging = ev.getY() - mDownY > mTouchSlop && canStartPull();
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return canStartPull();
            case MotionEvent.ACTION_UP:
                mDragging = false;
                if (ev.getY() - mDownY >= mTriggerDistance && canStartPull()) {
                    mRefreshing = true;
                    // Called at once here; the library calls it only after its spinner animation
                    // ends.
                    if (mListener != null) mListener.onRefresh();
                }
                return true;
            default:
                return true;
        }
    }
}
