/*
 * Triggers paged loading as a RecyclerView scrolls. On each scroll it finds the last visible
 * position and tracks the item count it last saw. Once the user is within threshold items of the
 * end, it calls onLoadMore with the next page number. The loading flag blocks further calls until
 * the item count grows past previousTotal, and a shrinking count restarts paging at page 0.
 */
package app.squadron.dialogs;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public int threshold;
    public RecyclerView.LayoutManager layoutManager;
    public int page;
    public int previousTotal;
    public boolean loading;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        super();
        this.threshold = 5;
        this.layoutManager = (RecyclerView.LayoutManager) layoutManager;
        this.page = 0;
        this.previousTotal = 0;
        this.loading = true;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    /**
     * Returns paging to its starting state; call it when the list content is replaced, so the next
     * growth is counted from zero.
     */
    public void resetState() {
        this.page = 0;
        this.previousTotal = 0;
        this.loading = true;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalSize = this.layoutManager.getItemCount();
        int lastVisibleItemPosition = 0;
        RecyclerView.LayoutManager manager = this.layoutManager;
        int currentPage;

        // A staggered grid reports one last position per span, so the largest of them is used.
        if (manager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) this.layoutManager)
                    .findLastVisibleItemPositions(null);
            int maxSize = 0;
            for (int i = 0; i < lastVisibleItemPositions.length; ++i) {
                if (i == 0) {
                    maxSize = lastVisibleItemPositions[i];
                } else if (lastVisibleItemPositions[i] > maxSize) {
                    maxSize = lastVisibleItemPositions[i];
                }
            }
            lastVisibleItemPosition = maxSize;
        } else {
            // GridLayoutManager extends LinearLayoutManager, so either branch gives the same
            // result for a grid.
            if (manager instanceof GridLayoutManager) {
                lastVisibleItemPosition = ((GridLayoutManager)this.layoutManager).findLastVisibleItemPosition();
            } else if (this.layoutManager instanceof LinearLayoutManager) {
                lastVisibleItemPosition = ((LinearLayoutManager)this.layoutManager).findLastVisibleItemPosition();
            } else {
                // Any other layout manager counts as position 0, so loading fires only while there
                // are fewer than threshold items, since 0 + 5 > total requires total < 5.
                lastVisibleItemPosition = 0;
            }
        }

        // A smaller count means the list shrank, so paging restarts at page 0. Only an empty list
        // sets loading, which then waits for the count to grow past zero.
        if (totalSize < this.previousTotal) {
            this.page = 0;
            this.previousTotal = totalSize;
            if (totalSize == 0) {
                this.loading = true;
            }
        }

        // More items than before means the last request has been answered, so new requests are
        // allowed again.
        if (this.loading && totalSize > this.previousTotal) {
            this.loading = false;
            this.previousTotal = totalSize;
        }

        // With threshold 5, 20 items and last visible position 16, 16 + 5 = 21 > 20, so page
        // becomes 1 and onLoadMore(1, 20, view) runs. At position 15, 20 is not greater than 20,
        // so nothing loads.
        if (!this.loading && lastVisibleItemPosition + this.threshold > totalSize) {
            ++this.page;
            currentPage = this.page;
            this.onLoadMore(currentPage, totalSize, recyclerView);
            this.loading = true;
        }
    }
}
