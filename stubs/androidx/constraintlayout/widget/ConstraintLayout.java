// Stand-in for androidx.constraintlayout.widget.ConstraintLayout (AndroidX ConstraintLayout, not
// served here). Constraints are not solved: the children are stacked in a column in layout order,
// as a vertical LinearLayout does. Before each measure it applies its Groups' visibility to the
// views they reference, as the library does.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ConstraintLayout extends LinearLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Group) ((Group) getChildAt(i)).applyToReferencedViews();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
