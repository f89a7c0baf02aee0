// Stand-in for androidx.constraintlayout.widget.Group (AndroidX ConstraintLayout, not served
// here): an empty view whose visibility is applied to the sibling views it references. The
// references come from the layout's app:constraint_referenced_ids, a comma-separated list of id
// names, read by name from the inflated attributes.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class Group extends View {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private int[] mReferencedIds = new int[0];

    public Group(Context context, AttributeSet attrs) {
        super(context, attrs);
        String ids = attrs == null ? null : attrs.getAttributeValue(APP_NS, "constraint_referenced_ids");
        if (ids != null && !ids.trim().isEmpty()) {
            String[] names = ids.split(",");
            mReferencedIds = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                mReferencedIds[i] = getResources().getIdentifier(names[i].trim(), "id", context.getPackageName());
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        applyToReferencedViews();
    }

    void applyToReferencedViews() {
        if (!(getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) getParent();
        for (int id : mReferencedIds) {
            View view = id != 0 ? parent.findViewById(id) : null;
            if (view != null && view.getVisibility() != getVisibility()) view.setVisibility(getVisibility());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
