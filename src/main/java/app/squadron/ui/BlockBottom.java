/*
 * Builds the app's bottom navigation bar as a FrameLayout by inflating the navigation_bar layout.
 * The caller's startPosition selects which menu item is checked. Two icons get fixed sizes, and
 * the dealers tab can be made visible. Item selection is delegated to a BottomNavListener that
 * receives this view.
 */
package app.squadron.ui;

import app.database.AssetReader;
import app.squadron.handlers.BottomNavListener;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.squadron.isuzu.R;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BlockBottom extends FrameLayout {

    public final Context context;

    /**
     * startPosition is a menu index; an index outside the menu throws from getItem.
     */
    public BlockBottom(Context context, int startPosition) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.navigation_bar, this);

        BottomNavigationView nav_view = findViewById(R.id.bottomNavigationView);
        Menu menu = nav_view.getMenu();
        MenuItem menuItem = menu.getItem(startPosition);

        // The first child of the BottomNavigationView is taken to be its menu view, which holds
        // one child view per menu item.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) nav_view.getChildAt(0);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Resizing the fourth item's icon needs at least four menu items, or getChildAt returns
        // null and findViewById fails.
        View iconView = menuView.getChildAt(3).findViewById(androidx.media.R.id.icon);
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        // applyDimension converts dp to pixels for this screen; at density 2.0, 26 dp becomes 52
        // px. The cast truncates any fraction.
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, metrics);
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, metrics);
        iconView.setLayoutParams(layoutParams);

        // The first item's icon gets a slightly larger 28 dp square.
        View iconView2 = menuView.getChildAt(0).findViewById(androidx.media.R.id.icon);
        ViewGroup.LayoutParams layoutParams2 = iconView2.getLayoutParams();
        layoutParams2.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, metrics);
        layoutParams2.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, metrics);
        iconView2.setLayoutParams(layoutParams2);

        menuItem.setChecked(true);

        // The dealers tab is made visible only when isDealerTabAllowed returns true. When it
        // returns false, the tab keeps whatever visibility the menu layout gives it.
        if (AssetReader.isDealerTabAllowed(context)) {
            menu.findItem(R.id.tab_dealers).setVisible(true);
        }

        // The listener is given this view, which exposes its Context through the public context
        // field.
        nav_view.setOnNavigationItemSelectedListener(new BottomNavListener(this));
    }
}
