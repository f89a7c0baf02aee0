/*
 * Builds the vehicle settings screen as tabs in a ViewPager. A car info tab is always first. An
 * engine-start schedule tab and a heater schedule tab are added according to intent extras or, in
 * demo mode, the car type. Each schedule tab is an AutorunListFragment that learns its schedule
 * type from its arguments. On resume, the screen forwards to the car list once shouldOpenCarList
 * has been set.
 */
package app.squadron.ui;

import app.squadron.handlers.CarInfoFragment;
import app.squadron.handlers.AutorunListFragment;
import app.squadron.analytics.AnalyticsLogger;
import app.squadron.dialogs.CarTypes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.squadron.App;
import app.squadron.isuzu.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class SettingsScreen
  extends AppCompatActivity
{
  /**
   * Read on every resume; while it stays true, each resume starts CarListScreen again.
   */
  public boolean shouldOpenCarList = false;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    BlockHeader blockHeader = new BlockHeader(this);
    LinearLayout parentLayout = (LinearLayout)findViewById(R.id.parentLayout);
    parentLayout.addView(blockHeader, 0);
    blockHeader.setHeaderText(getResources().getString(R.string.settings_header));
    blockHeader.setBackButton(false);
    ViewPager viewPager = (ViewPager)findViewById(R.id.viewPagerTabs);
    TabLayout tabLayout = (TabLayout)findViewById(R.id.tabLayout);
    // Added without an index after the header, so it becomes the last child of the parent layout.
    parentLayout.addView(new BlockBottom(this, 0));
    SettingsScreen.TabsAdapter tabsAdapter = new SettingsScreen.TabsAdapter(getSupportFragmentManager());
    Fragment infoFragment = new CarInfoFragment();
    String infoTitle = getResources().getString(R.string.tab_info);
    // Fragments and titles are appended in pairs, so one index picks matching entries in both
    // lists.
    tabsAdapter.fragments.add(infoFragment);
    tabsAdapter.titles.add(infoTitle);
    // The && binds tighter than ||, so the intent extra alone is enough to show the comfort tab.
    // The region check applies only when App.demoMode is true.
    if (getIntent().getBooleanExtra("EXTRA_CONTROLS_ACTIVE", false) || (App.demoMode) && (!App.carType.isFordTransit()))
    {
      AutorunListFragment.ScheduleType scheduleType = AutorunListFragment.ScheduleType.TYPE_ENGINE_START;
      Fragment fragment = new AutorunListFragment();
      Bundle arguments = new Bundle();
      // Both schedule tabs use the same fragment class and differ only in the value stored under
      // this key.
      arguments.putSerializable("schedule_type", scheduleType);
      fragment.setArguments(arguments);
      String title = getResources().getString(R.string.tab_comfort);
      tabsAdapter.fragments.add(fragment);
      tabsAdapter.titles.add(title);
    }
    // Unlike the comfort tab's demo test, this one compares carType directly with FORD_TRANSIT.
    if ((getIntent().getBooleanExtra("EXTRA_HAS_ENGINE_HEATER", false)) || ((App.demoMode) && (App.carType == CarTypes.CarType.FORD_TRANSIT)))
    {
      AutorunListFragment.ScheduleType scheduleType = AutorunListFragment.ScheduleType.TYPE_HEATER_START;
      Fragment fragment = new AutorunListFragment();
      Bundle arguments = new Bundle();
      arguments.putSerializable("schedule_type", scheduleType);
      fragment.setArguments(arguments);
      String title = getResources().getString(R.string.tab_heater);
      tabsAdapter.fragments.add(fragment);
      tabsAdapter.titles.add(title);
    }
    // With only the info tab there is nothing to switch between, so the tab strip is hidden; the
    // pager still gets the adapter.
    if (tabsAdapter.getCount() == 1) {
      tabLayout.setVisibility(View.GONE);
    }
    // All tabs must already be in the adapter's lists, since no change notification is sent after
    // it is attached.
    viewPager.setAdapter(tabsAdapter);
    tabLayout.setupWithViewPager(viewPager);
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    finish();
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    Intent intent;
    // CarListScreen is started on top, and this screen is not finished here.
    if (this.shouldOpenCarList)
    {
      intent = new Intent(this, CarListScreen.class);
      intent.setFlags(335544320);
      startActivity(intent);
    }
    AnalyticsLogger.logScreen("CarSettings", getClass().getSimpleName());
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  /**
   * Serves tabs from two parallel public lists filled by onCreate. getCount follows fragments, so
   * titles needs at least as many entries, or getPageTitle throws for the missing index.
   */
  public class TabsAdapter
    extends FragmentStatePagerAdapter
  {
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public TabsAdapter(FragmentManager fragmentManager)
    {
      super(fragmentManager);
    }

    @Override
    public int getCount()
    {
      return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position)
    {
      // Returns the same stored instance on each call, even when FragmentStatePagerAdapter asks
      // again for a page it has destroyed.
      return this.fragments.get(position);
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position)
    {
      return this.titles.get(position);
    }
  }
}
