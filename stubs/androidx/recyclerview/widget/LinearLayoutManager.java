// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (AndroidX RecyclerView, not served
// here): sets the direction in which RecyclerView stacks its items. Every item is laid out, so the
// last visible item is the last one laid out.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    int mOrientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /**
     * reverseLayout is ignored here, unlike the library, where true lays items out from the end.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
    }

    public int findLastVisibleItemPosition() {
        return mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.laidOutCount() - 1;
    }

    /** Every item is laid out already; this only tells the scroll listeners. */
    public void scrollToPosition(int position) {
        if (mRecyclerView != null) mRecyclerView.dispatchOnScrolled();
    }
}
