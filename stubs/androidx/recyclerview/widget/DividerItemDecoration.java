// Stand-in for androidx.recyclerview.widget.DividerItemDecoration (AndroidX RecyclerView, not
// served here): accepted by RecyclerView, which draws no decorations.
package androidx.recyclerview.widget;

import android.content.Context;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = RecyclerView.VERTICAL;

    public DividerItemDecoration(Context context, int orientation) {
    }
}
