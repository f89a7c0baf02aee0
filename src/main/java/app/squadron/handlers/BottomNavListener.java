/*
 * Routes bottom-navigation taps to screens. The listener keeps the BlockBottom it was built with,
 * and on each selection it starts the activity for the chosen tab through that block's context.
 * The dealers tab chooses between two dealer screens using three AssetReader checks. Each of the
 * other three tabs opens one fixed screen.
 */
package app.squadron.handlers;

import android.content.Intent;
import android.view.MenuItem;

import app.database.AssetReader;
import app.squadron.isuzu.R;
import app.squadron.ui.BlockBottom;
import app.squadron.ui.CarListScreen;
import app.squadron.ui.DealersScreen;
import app.squadron.ui.ScreenDealersFord;
import app.squadron.ui.ScreenMore;
import app.squadron.ui.notifications.NotificationsLogScreen;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class BottomNavListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final BlockBottom bottomBlock;

    /**
     * Returns false for every id, known or not, so the view is not told to show the tapped item as
     * selected. This method only launches activities.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        BlockBottom bottomBlock = this.bottomBlock;

        switch (item.getItemId()) {
            case R.id.tab_dealers:
                // ScreenDealersFord opens only when all three AssetReader checks are false; if any
                // one of them is true, DealersScreen opens instead.
                if (!AssetReader.usesDealersScreen(bottomBlock.context) && !AssetReader.usesSharedDealers(bottomBlock.context) && !AssetReader.usesCommonDealers(bottomBlock.context)) {
                    intent = new Intent(bottomBlock.context, ScreenDealersFord.class);
                } else {
                    intent = new Intent(bottomBlock.context, DealersScreen.class);
                }
                // Every launched intent gets this same flag value, and setFlags replaces any flags
                // the new intent already had.
                intent.setFlags(65536);
                bottomBlock.context.startActivity(intent);
                break;
            case R.id.tab_main :
                intent = new Intent(bottomBlock.context, CarListScreen.class);
                intent.setFlags(65536);
                bottomBlock.context.startActivity(intent);
                break;
            case R.id.tab_notifications:
                intent = new Intent(bottomBlock.context, NotificationsLogScreen.class);
                intent.setFlags(65536);
                bottomBlock.context.startActivity(intent);
                break;
            case R.id.tab_profile:
                intent = new Intent(bottomBlock.context, ScreenMore.class);
                intent.setFlags(65536);
                bottomBlock.context.startActivity(intent);
                break;
            default:
                break;
        }
        return false;
    }

    public BottomNavListener(BlockBottom bottomBlock) {
        this.bottomBlock = bottomBlock;
    }
}
