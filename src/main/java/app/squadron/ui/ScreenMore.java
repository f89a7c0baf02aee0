/*
 * Builds the More menu screen: a header, a list of named icons, the bottom navigation bar, the app
 * version line and a demo-mode banner. The menu list is filled in a fixed order. Several entries
 * are left out depending on AssetReader's documents and support flags, App.demoMode and whether
 * any car is stored, and the adapter is told to redraw once all entries are added. onItemClick
 * then maps a tapped entry back to its screen by comparing its title with the same string
 * resources.
 */
package app.squadron.ui;

import app.squadron.handlers.MoreAuthClickListener;
import app.squadron.handlers.NamedIcon;
import app.squadron.handlers.MenuItemAdapter;
import app.database.DatabaseSaveHelper;
import app.database.AssetReader;
import app.squadron.analytics.AnalyticsLogger;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import app.squadron.App;
import app.squadron.isuzu.R;
import app.squadron.ui.subscriptions.SubscriptionsScreen;

import java.util.ArrayList;

public class ScreenMore extends AppCompatActivity implements AdapterView.OnItemClickListener {


    /**
     * Shared with MenuItemAdapter. The order of additions in onCreate sets the positions that
     * onItemClick looks up.
     */
    public final ArrayList<NamedIcon> menuItems = new ArrayList<>();


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);


        BlockHeader blockHeader = new BlockHeader(this);
        LinearLayout parentLayout = (LinearLayout)findViewById(R.id.parentLayout);
        parentLayout.addView(blockHeader, 0);
        blockHeader.setHeaderText(getString(R.string.menu_more));



        // The adapter is attached while the list is still empty. The items added below become
        // visible through the notifyDataSetChanged call after the last add.
        BaseAdapter adapter = new MenuItemAdapter(this, menuItems);
        ListView menuListView = (ListView)findViewById(R.id.historyList);
        menuListView.setOnItemClickListener(this);
        menuListView.setAdapter(adapter);


        menuItems.add(new NamedIcon(getString(R.string.more_profile), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_account, null)));
        menuItems.add(new NamedIcon(getString(R.string.tab_notifications), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_alarm, null)));
        // The insurance details of the user's cars (ScreenInsuranceCarsList), next in onItemClick.
        menuItems.add(new NamedIcon(getString(R.string.more_insurance), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_file, null)));



        // The app manual is shown only when neither the documents flag nor the support flag hides
        // it.
        if (!AssetReader.isDocumentsHidden(this) && !AssetReader.isSupportHidden(this))
            menuItems.add(new NamedIcon(getString(R.string.more_app_manual), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_file, null)));


        // Services follow the same rule as the manual and are also left out in demo mode.
        if (!App.demoMode && !AssetReader.isDocumentsHidden(this) && !AssetReader.isSupportHidden(this))
            menuItems.add(new NamedIcon(getString(R.string.more_services), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_shopping_cart_24dp, null)));


        // Terms of use depend only on the documents flag.
        if (!AssetReader.isDocumentsHidden(this)) {
            menuItems.add(new NamedIcon(getString(R.string.more_term_of_use), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_copy, null)));
        }



        {
            DatabaseSaveHelper saver = new DatabaseSaveHelper(this, "car_list");
            // The subscriptions item needs at least one stored car; the feature flag picks the
            // subscriptions screen over the older tariffs (onItemClick).
            if (!saver.loadCarItems().isEmpty()) {
                menuItems.add(new NamedIcon(getString(R.string.more_subscriptions),  ResourcesCompat.getDrawable(getResources(), R.drawable.ic_payment_24dp, null)));
            }
        }


        if (!AssetReader.isDocumentsHidden(this) && !AssetReader.isSupportHidden(this))
            menuItems.add(new NamedIcon(getString(R.string.more_support),  ResourcesCompat.getDrawable(getResources(), R.drawable.ic_help_outline_24dp, null)));

        adapter.notifyDataSetChanged();




        BlockBottom blockBottom = new BlockBottom(this, 3);
        parentLayout.addView(blockBottom);



        TextView version = (TextView) findViewById(R.id.versionText);
        String appVersion = null;
        try {
            // The version line reads as the package versionName followed by the build variant in
            // parentheses. On NameNotFoundException, appVersion stays null.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " (" + getResources().getString(R.string.build_variant) + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version.setText(getString(R.string.version_number, appVersion));


        //demo mode
        LinearLayout demoLayout = (LinearLayout) findViewById(R.id.demoMode);
        // The demo banner, with its exit button, is visible only while App.demoMode is set.
        demoLayout.setVisibility(App.demoMode ? View.VISIBLE : View.GONE);
        // The exit listener is set even while the banner is hidden.
        demoLayout.findViewById(R.id.exitDemo).setOnClickListener(new MoreAuthClickListener(this));


    }




    @Override public void onResume() {
        super.onResume();

        // Zero for both animation resources switches off the transition animation when this screen
        // comes to the front.
        overridePendingTransition(0,0);


        // Logs a screen view each time the screen resumes, not only when it is created.
        AnalyticsLogger.logScreen("More", getClass().getSimpleName());

    }



    /**
     * Matching is done by title text, so two items with the same string would open the same
     * screen.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final NamedIcon item = menuItems.get(i);

        // The first if-else chain only chooses an intent, which is started at the end. The manual,
        // services, subscriptions and support entries start their screens directly, and a title
        // that matches nothing starts nothing.
        Intent intent = null;
        if(item.title.equals(getString(R.string.tab_notifications))) {
            intent = new Intent(this, NotificationSettingsScreen.class);
        } else if(item.title.equals(getString(R.string.more_profile))) {
            intent = new Intent(this, OldProfileScreen.class);
        } else if(item.title.equals(getString(R.string.more_insurance))) {
            intent = new Intent(this, ScreenInsuranceCarsList.class);
        } else if(item.title.equals(getString(R.string.more_term_of_use))){
            intent = new Intent(this, ScreenLegalDocuments.class);
        } else if(item.title.equals(getString(R.string.more_app_manual))) {
            Intent imanual = new Intent(this, ScreenPDF.class);
            // pdfType 2 is the value ScreenPDF maps to the app manual asset, and the title extra
            // becomes its header text.
            imanual.putExtra("pdfType", 2);
            imanual.putExtra("title", getString(R.string.more_app_manual));
            startActivity(imanual);
        }


        if(item.title.equals(getString(R.string.more_services))) {
            startActivity(new Intent(this, ServicesScreen.class));
        }

        if(item.title.equals(getString(R.string.more_subscriptions))) {
            // The subscriptions flag is read at tap time, so the choice between
            // SubscriptionsScreen and ScreenPaymentsCarsList is made anew on each tap.
            startActivity(new Intent(this, AssetReader.isSubscriptionsEnabled(this) ? SubscriptionsScreen.class : ScreenPaymentsCarsList.class));
        }

        if(item.title.equals(getString(R.string.more_support))) {
            startActivity(new Intent(this, SupportScreen.class));
        }




        if (intent != null){
            startActivity(intent);
        }
    }






    @Override
    public void onBackPressed() {
        finish();
    }
}
