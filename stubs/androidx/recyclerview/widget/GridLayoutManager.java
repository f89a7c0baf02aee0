// Stand-in for androidx.recyclerview.widget.GridLayoutManager (AndroidX RecyclerView, not served
// here): laid out as a LinearLayoutManager, one item per row.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context);
    }
}
