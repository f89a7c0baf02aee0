/*
 * BaseAdapter over an ItemInfo list that it keeps by reference, so the caller's list is the
 * adapter's data and changes to it appear after a notify. Rows reuse the platform two-line layout.
 * The title's original colors are stored in its tag, so a recycled row can change back from red.
 */
package app.squadron.handlers;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.squadron.isuzu.R;

import java.util.ArrayList;

/**
 * The error list of one diagnostics report tab: each row shows the code over its description and
 * comment; a severe code (enabled) is shown in red.
 */
public class DiagnosticsAdapter extends BaseAdapter {
    public final Activity activity;
    public final ArrayList<ItemInfo> items;

    public DiagnosticsAdapter(Activity activity, ArrayList<ItemInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ItemInfo item = items.get(position);
        TextView name = convertView.findViewById(android.R.id.text1);
        // The tag is set only once per inflated view, at its first bind and before any red is
        // applied, so it always holds the layout's default colors.
        if (name.getTag() == null) {
            name.setTag(name.getTextColors());
        }
        name.setText(item.name);
        if (item.enabled) {
            name.setTextColor(activity.getColor(R.color.SOLLERS_red));
        } else {
            // The colors have to be restored from the tag because this view may be recycled from a
            // row that was red.
            name.setTextColor((ColorStateList) name.getTag());
        }
        // A null or empty comment leaves only the value. Otherwise the comment goes on a second
        // line: value "A" with comment "B" shows "A" over "B".
        boolean hasComment = item.comment != null && !item.comment.isEmpty();
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(hasComment ? item.value + "\n" + item.comment : item.value);
        return convertView;
    }
}
