/*
 * BaseAdapter that shows a NotificationItem list owned by the caller in the platform two-line row,
 * reusing a recycled view when one is passed in. The list is kept by reference, so the owner
 * changes it and then calls notifyDataSetChanged.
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
 * Lists notifications, each as its title over its time.
 */
public class NewsListAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<NotificationItem> items;

    public NewsListAdapter(Context context, ArrayList<NotificationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is offered for reuse. Otherwise both texts are simply
        // overwritten, so no old values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        NotificationItem item = items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.title);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.time);
        return convertView;
    }
}
