/*
 * Runnable that puts a car details tab into its offline state. It marks the TabsScreen offline,
 * turns off the fragment's controls and shows the last-data block. If the fragment still has a
 * view, it also writes when the last data arrived.
 */
package app.squadron.handlers;

import android.view.View;
import android.widget.TextView;

import app.squadron.isuzu.R;
import app.squadron.ui.TabsScreen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TabLastDataUpdater implements Runnable {
  public final CarDetailsFragment owner;
  public final TabsScreen screen;

  public TabLastDataUpdater(CarDetailsFragment owner, TabsScreen screen) {
    this.owner = owner;
    this.screen = screen;
  }

  @Override
  public final void run() {
    CarDetailsFragment owner = this.owner;
    TabsScreen screen = this.screen;
    screen.setOnline(false);
    owner.setControlsActive(false);
    owner.getLastDataBlock().setVisibility(0);
    View view = owner.getView();
    // Without a view, only the offline flag, the controls and the block's visibility change.
    if (view != null) {
      TextView dateView = (TextView)view.findViewById(R.id.lastDataDate);
      Object[] formatArgs = new Object[1];
      long timestamp = owner.getLastDataTimestamp();
      // The timestamp in milliseconds is formatted as day, month name and 24-hour time in the
      // device's locale and zone. The result is then inserted as the single argument of
      // tab_control_last_data.
      SimpleDateFormat format = new SimpleDateFormat("dd MMMM HH:mm", Locale.getDefault());
      format.setTimeZone(TimeZone.getDefault());
      formatArgs[0] = format.format(new Date(timestamp));
      dateView.setText(owner.getString(R.string.tab_control_last_data, formatArgs));
    }
  }
}
