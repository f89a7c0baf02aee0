/*
 * Adapts a list of KeyValue entries for a ListView, using the platform's two-line list item with
 * the key on the first line and the value on the second. The adapter keeps the list it was given
 * rather than a copy, so later changes to that list show after notifyDataSetChanged.
 */
package app.squadron.handlers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the company information, each entry as its title over its text.
 */
public class AboutListAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<KeyValue> items;

    public AboutListAdapter(Context context, ArrayList<KeyValue> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public KeyValue getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both texts are set again for every position, so no
        // value from an earlier row stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        KeyValue item = items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.key);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.value);
        return convertView;
    }
}
