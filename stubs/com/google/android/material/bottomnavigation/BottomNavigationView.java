// Stand-in for com.google.android.material.bottomnavigation.BottomNavigationView (Material
// Components, not served here). Its menu comes from the layout's app:menu resource; its first
// child is the BottomNavigationMenuView with one item view per menu item. A tap on an item calls
// the OnNavigationItemSelectedListener, and the item becomes the checked one if it returns true.
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.android.internal.view.menu.MenuBuilder;

public class BottomNavigationView extends FrameLayout {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final MenuBuilder mMenu;
    private final BottomNavigationMenuView mMenuView;
    private OnNavigationItemSelectedListener mListener;

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMenu = new MenuBuilder(context);
        int menuRes = attrs == null ? 0 : attrs.getAttributeResourceValue(APP_NS, "menu", 0);
        // Any number of items is accepted here; Material throws when the menu holds more than
        // five.
        if (menuRes != 0) new MenuInflater(context).inflate(menuRes, mMenu);
        for (int i = 0; i < mMenu.size(); i++) mMenu.setGroupCheckable(mMenu.getItem(i).getGroupId(), true, true);
        if (mMenu.size() > 0) mMenu.getItem(0).setChecked(true);
        mMenuView = new BottomNavigationMenuView(context, this);
        addView(mMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Menu getMenu() {
        return mMenu;
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        mListener = listener;
    }

    void onItemClicked(MenuItem item) {
        // A tap on the item already checked calls this listener again; Material calls the
        // reselected listener instead when one is set.
        if (mListener == null || mListener.onNavigationItemSelected(item)) {
            item.setChecked(true);
            mMenuView.updateItems();
        }
    }
}
