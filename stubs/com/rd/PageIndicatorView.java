// Stand-in for PageIndicatorView (com.rd.PageIndicatorView): keeps the page count and the selected
// page; the dots are not drawn.
package com.rd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    private int count;
    private int selection;

    public PageIndicatorView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setCount(int count) { this.count = Math.max(0, count); }

    public void setSelection(int position) { selection = Math.max(0, Math.min(position, count - 1)); }
}
