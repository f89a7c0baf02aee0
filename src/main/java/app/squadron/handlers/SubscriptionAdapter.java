/*
 * List adapter for subscription rows. Each DataItem shows its title and then either a paid-until
 * line with its tag and a progress bar set from type, or an unpaid line with the bar hidden.
 */
package app.squadron.handlers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.squadron.isuzu.R;

import java.util.ArrayList;

public class SubscriptionAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public ArrayList<DataItem> items;

    /**
     * List positions serve directly as item ids.
     */
    public long getItemId(int i) {
        return (long) i;
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public int getCount() {
        return items.size();
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        View convertView = view;
        // A row is inflated only when no recycled view is passed in; reused rows have their title,
        // status and bar overwritten below.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_item_subs, viewgroup, false);
        }
        DataItem dataItem = this.items.get(i);
        ((TextView) convertView.findViewById(androidx.media.R.id.title)).setText(dataItem.title);
        TextView tvStatus = convertView.findViewById(R.id.status);
        ProgressBar pb = convertView.findViewById(R.id.progressSub);
        if (dataItem.enabled) {
            tvStatus.setText("Оплачен до " + dataItem.tag);
            pb.setVisibility(View.VISIBLE);
            pb.setProgress(dataItem.type);
        } else {
            tvStatus.setText("Не оплачен");
            // INVISIBLE hides the bar but keeps its space in the row layout.
            pb.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public SubscriptionAdapter(Context context, ArrayList<DataItem> data) {
        // The caller's list is kept by reference, so later changes to it appear after
        // notifyDataSetChanged.
        this.items = data;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }
}
