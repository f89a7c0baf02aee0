// Stand-in for the section-layout widget library's DistributiveSectionLayout: a horizontal
// LinearLayout that holds the items of one row, each shown as a text cell of equal width.
// The library is not served; its member names here are descriptive ones, worked out from the use.
package section_layout.widget.custom.android.com.sectionlayout.distributive_section_layout;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DistributiveSectionLayout<T> extends LinearLayout {
    private final List<T> items = new ArrayList<>();

    public DistributiveSectionLayout(Context context) { super(context); }

    public int getItemCount() { return items.size(); }

    public void addItem(T item) {
        items.add(item);
        TextView cell = new TextView(getContext());
        cell.setText(String.valueOf(item));
        addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public T getItem(int position) { return items.get(position); }

    public void removeAllItems() {
        items.clear();
        removeAllViews();
    }
}
