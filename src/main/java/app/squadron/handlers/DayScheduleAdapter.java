/*
 * Adapts DayItem entries for a ListView and writes switch changes straight back into each item.
 * The caller therefore reads the chosen days from the same list it passed in.
 */
package app.squadron.handlers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import app.squadron.isuzu.R;

import java.util.ArrayList;

/**
 * The weekday list of the schedule screens: each row shows a day and a switch, and the switch
 * keeps the day's selected flag.
 */
public class DayScheduleAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<DayItem> days;

    public DayScheduleAdapter(Context context, ArrayList<DayItem> days) {
        this.context = context;
        this.days = days;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public DayItem getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_day, parent, false);
        DayItem day = days.get(position);
        Switch daySwitch = view.findViewById(R.id.daySwitch);
        ((TextView) view.findViewById(R.id.dayText)).setText(day.name);
        // Clearing the listener first matters on recycled rows. Otherwise setChecked would fire
        // the previous row's listener and write this day's state into another DayItem.
        daySwitch.setOnCheckedChangeListener(null);
        daySwitch.setChecked(day.selected);
        // The lambda captures this position's DayItem, so each toggle updates only that day.
        daySwitch.setOnCheckedChangeListener((button, checked) -> day.selected = checked);
        return view;
    }
}
