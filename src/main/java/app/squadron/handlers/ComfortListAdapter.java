/*
 * Adapts a list of ComfortScheduleItem for the schedule ListView, reusing the notification row
 * layout. The title shows the start time and the description shows the days. The edit field is
 * hidden, and the switch only reflects the active flag. The list is held by reference, so changes
 * to it show after notifyDataSetChanged.
 */
package app.squadron.handlers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import app.squadron.isuzu.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The schedule list of AutorunListFragment: each row shows the start time, the weekdays and
 * whether the schedule is active.
 */
public class ComfortListAdapter extends BaseAdapter {
    public final AutorunListFragment fragment;
    public final ArrayList<ComfortScheduleItem> items;

    public ComfortListAdapter(AutorunListFragment fragment, ArrayList<ComfortScheduleItem> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ComfortScheduleItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.main_nots_list_switcher, parent, false);
        ComfortScheduleItem item = items.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(String.format(Locale.getDefault(), "%02d:%02d", item.hours, item.minutes));
        ((TextView) view.findViewById(R.id.description)).setText(item.days);
        view.findViewById(R.id.editText).setVisibility(View.GONE);
        Switch switcher = view.findViewById(R.id.switcher);
        switcher.setChecked(item.active);
        // Disabled so a tap cannot move the switch away from the item's flag; the row only shows
        // the state.
        switcher.setEnabled(false);
        return view;
    }
}
