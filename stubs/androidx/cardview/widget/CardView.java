// Stand-in for androidx.cardview.widget.CardView (AndroidX CardView, not served here): a
// FrameLayout whose card background colour is its rounded background's colour.
package androidx.cardview.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    private final GradientDrawable mBackground = new GradientDrawable();

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library, this ignores cardCornerRadius and cardBackgroundColor from XML; the
        // radius stays 2dp.
        mBackground.setCornerRadius(2 * getResources().getDisplayMetrics().density);
        mBackground.setColor(0xFFFFFFFF);
        setBackground(mBackground);
    }

    public void setCardBackgroundColor(int color) {
        mBackground.setColor(color);
    }
}
