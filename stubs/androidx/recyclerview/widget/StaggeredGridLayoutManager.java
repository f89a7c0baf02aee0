// Stand-in for androidx.recyclerview.widget.StaggeredGridLayoutManager (AndroidX RecyclerView, not
// served here): one span; every item is laid out, so each span's last visible item is the last.
package androidx.recyclerview.widget;

import java.util.Arrays;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public int[] findLastVisibleItemPositions(int[] into) {
        // An array shorter than the span count is filled as given here; the library throws
        // IllegalArgumentException.
        int[] positions = into != null ? into : new int[1];
        Arrays.fill(positions, mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.laidOutCount() - 1);
        return positions;
    }
}
