/*
 * A ViewPager that reports any MapView under a drag as able to scroll, so horizontal drags over a
 * map move the map instead of switching pages.
 */
package app.squadron.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mapbox.mapboxsdk.maps.MapView;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof MapView) {
            return true;
        }

        return super.canScroll(v, checkV, dx, x, y);
    }
}
