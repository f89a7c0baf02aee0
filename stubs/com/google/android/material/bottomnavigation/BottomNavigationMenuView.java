// Stand-in for com.google.android.material.bottomnavigation.BottomNavigationMenuView (Material
// Components, not served here): the row of item views of a BottomNavigationView, one per menu
// item (an icon with the id icon over its title), following the items' visibility and checked
// state at each layout.
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomNavigationMenuView extends LinearLayout {
    private final Menu mMenu;

    BottomNavigationMenuView(Context context, BottomNavigationView navigationView) {
        super(context);
        mMenu = navigationView.getMenu();
        setOrientation(HORIZONTAL);
        int iconSize = (int) (24 * getResources().getDisplayMetrics().density);
        // Item views are made once here, so an item added to the menu later gets none, since
        // updateItems stops at the child count; Material rebuilds the views when the menu changes.
        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem item = mMenu.getItem(i);
            LinearLayout itemView = new LinearLayout(context);
            itemView.setOrientation(VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            icon.setId(androidx.media.R.id.icon);
            itemView.addView(icon, new LayoutParams(iconSize, iconSize));
            TextView title = new TextView(context);
            title.setId(androidx.media.R.id.title);
            itemView.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            itemView.setOnClickListener(v -> navigationView.onItemClicked(item));
            addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        updateItems();
    }

    void updateItems() {
        for (int i = 0; i < mMenu.size() && i < getChildCount(); i++) {
            MenuItem item = mMenu.getItem(i);
            View itemView = getChildAt(i);
            itemView.setVisibility(item.isVisible() ? VISIBLE : GONE);
            itemView.setSelected(item.isChecked());
            ((ImageView) itemView.findViewById(androidx.media.R.id.icon)).setImageDrawable(item.getIcon());
            ((TextView) itemView.findViewById(androidx.media.R.id.title)).setText(item.getTitle());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updateItems();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
