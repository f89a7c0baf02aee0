// Stand-in for androidx.recyclerview.widget.DiffUtil (AndroidX RecyclerView, not served here). The
// diff is positional: the lists differ when their sizes differ or an item at some position is not
// the same item or has other contents; dispatchUpdatesTo then tells the adapter that its data
// changed, and tells it nothing when the lists match.
package androidx.recyclerview.widget;

public class DiffUtil {
    public abstract static class Callback {
        public abstract int getOldListSize();

        public abstract int getNewListSize();

        public abstract boolean areItemsTheSame(int oldItemPosition, int newItemPosition);

        public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);
    }

    public static class DiffResult {
        private final boolean mChanged;

        DiffResult(boolean changed) {
            mChanged = changed;
        }

        public void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
            if (mChanged) adapter.notifyDataSetChanged();
        }
    }

    public static DiffResult calculateDiff(Callback cb) {
        int size = cb.getOldListSize();
        boolean changed = size != cb.getNewListSize();
        for (int i = 0; i < size && !changed; i++) {
            changed = !cb.areItemsTheSame(i, i) || !cb.areContentsTheSame(i, i);
        }
        return new DiffResult(changed);
    }
}
